/*
 * Keeps the user's cart in step with a remote Consistent Cart service, reached through Retrofit at
 * the integration's URL. A push sends the local items and saves the server's returned number as
 * the stored sync number. A fetch applies the remote cart only when that stored number exists and
 * is lower than the remote number. It resolves variants through ShopifyVariantsDataSource before
 * returning cart items and saving the new number.
 */
package co.belvirex.app.utils.dataSources.consistentcart

import co.belvirex.app.models.cart.CartItem
import co.belvirex.app.models.consistentcart.ConsistentCart
import co.belvirex.app.models.consistentcart.ConsistentCartItem
import co.belvirex.app.models.consistentcart.ConsistentCartRequest
import co.belvirex.app.utils.apiservices.ConsistentCartService
import co.belvirex.app.utils.dataSources.shopify.variants.ShopifyVariantsDataSource
import co.belvirex.app.utils.enums.IntegrationsValues
import co.belvirex.app.utils.helpers.PreferencesHelper
import co.belvirex.app.utils.helpers.RawIdHelper
import co.belvirex.app.utils.helpers.RetrofitHelper
import co.belvirex.app.utils.helpers.runService
import retrofit2.Call

object ConsistentCartDataSource: ConsistentCartDataSourceInterface {

    /**
     * False when the integration is absent as well as when it is disabled.
     */
    override val isEnabled: Boolean
        get() = IntegrationsValues.getIntegration(IntegrationsValues.CONSISTENT_CART)?.enabled == true

    /**
     * Push user's cart to Consistent Cart
     *
     * @param email logged in user's email
     * @param cartItems cart items to replace the remote cart
     */
    override fun pushCart(
        email: String,
        cartItems: List<CartItem>,
        success: (() -> Unit)?,
        failure: ((Throwable) -> Unit)?
    ) {
        // Keys are list positions as strings. For example, two items become "0" and "1", each
        // holding the raw variant id and count.
        val consistentCartItems = cartItems.mapIndexed { index, cartItem ->
            Pair(index.toString(), ConsistentCartItem(RawIdHelper.rawId(cartItem.variant).toLong(), cartItem.count))
        }.toMap(HashMap())
        val consistentCartRequest = ConsistentCartRequest(email, consistentCartItems)
        // If no client can be created, the chain stops and neither callback runs.
        val consistentCartService = RetrofitHelper.createClient(IntegrationsValues.CONSISTENT_CART.url)?.create(
            ConsistentCartService::class.java
        )
        val consistentCartCall = consistentCartService?.pushCart(consistentCartRequest)
        consistentCartCall?.runService({
            // Records the server's number so that a later fetch ignores remote carts that are not
            // newer than this push.
            PreferencesHelper.syncNumber = it.number
            success?.invoke()
        }, failure)
    }

    /**
     * Gets a user's Consistent Cart
     *
     * @param email the logged in user's email
     */
    override fun fetchConsistentCart(
        email: String,
        success: (cartItems: List<CartItem>) -> Unit,
        failure: ((Throwable) -> Unit)?
    ) {
        getCart(email, {
            // A missing remote number becomes -1. The cart is applied only if the stored number is
            // lower. For example, stored 3 with remote 5 is applied, while remote 3 is skipped and
            // no callback runs.
            val consistentCartNumber = it.number ?: -1
            val syncNumber = PreferencesHelper.syncNumber
            if (syncNumber != null && syncNumber < consistentCartNumber) {
                it.items?.values?.toList()?.let { cartItems ->
                    val variantIds = cartItems.mapNotNull { item ->
                        item.variantId?.let(RawIdHelper::toVariantId)
                    }
                    // Quantities are matched to variants by id. A missing quantity becomes 0.
                    ShopifyVariantsDataSource.findVariantsById(variantIds, success = { variants ->
                        PreferencesHelper.syncNumber = consistentCartNumber
                        val products = arrayListOf<CartItem>()
                        variants.forEach { variant ->
                            val quantity = cartItems.firstOrNull { item -> item.variantId?.let(RawIdHelper::toVariantId) == variant.id }?.quantity
                            // When several remote items share a variant, the first item's quantity
                            // is used.
                            products.add(CartItem(variant.product, variant, quantity ?: 0))
                        }
                        success(products)
                    }, failure = failure)
                }
            }
        }, failure = failure)
    }

    /**
     * Starts the request through runService and returns the call. fetchConsistentCart ignores the
     * returned value.
     */
    private fun getCart(
        email: String,
        success: (consistentCart: ConsistentCart) -> Unit,
        failure: ((Throwable) -> Unit)? = null
    ): Call<ConsistentCart>? {
        return RetrofitHelper.createClient(IntegrationsValues.CONSISTENT_CART.url)?.create(
            ConsistentCartService::class.java
        )?.getCart(email)?.apply {
            runService(success, failure)
        }
    }
}
