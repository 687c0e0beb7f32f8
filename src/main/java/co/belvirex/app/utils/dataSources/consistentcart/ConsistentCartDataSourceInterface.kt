/*
 * Contract for syncing the cart with the remote cart service: pushing local items for an email and
 * fetching them back as CartItems. The failure callbacks are optional.
 */
package co.belvirex.app.utils.dataSources.consistentcart

import co.belvirex.app.models.cart.CartItem

interface ConsistentCartDataSourceInterface {
    val isEnabled: Boolean
    fun pushCart(email: String, cartItems: List<CartItem>, success: (() -> Unit)?, failure: ((Throwable) -> Unit)?)
    fun fetchConsistentCart(email: String, success: (List<CartItem>) -> Unit, failure: ((Throwable) -> Unit)?)
}
