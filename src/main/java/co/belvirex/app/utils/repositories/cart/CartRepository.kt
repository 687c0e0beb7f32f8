/*
 * Holds the cart items as shared LiveData and keeps the item count and subtotal in step with them.
 * Every set of the products list works out both totals again. fetchCart replaces the list from the
 * remote cart, but only when an email is stored and sync is enabled.
 */
package co.belvirex.app.utils.repositories.cart

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.belvirex.app.models.cart.CartItem
import co.belvirex.app.utils.dataSources.consistentcart.ConsistentCartDataSource
import co.belvirex.app.utils.helpers.PreferencesHelper
import java.math.BigDecimal

interface CartRepositoryInterface {
    val productsLiveData: LiveData<MutableList<CartItem>>
    val itemsCountLiveData: LiveData<Int>
    val subtotalLiveData: LiveData<BigDecimal>
    fun fetchCart()
    fun initCart()
}

object CartRepository : CartRepositoryInterface {
    override val itemsCountLiveData = MutableLiveData(0)
    override val subtotalLiveData = MutableLiveData(BigDecimal.ZERO)

    /**
     * postValue ends in setValue on the main thread, so posted lists update the totals too.
     */
    override val productsLiveData = object : MutableLiveData<MutableList<CartItem>>(mutableListOf()) {
        override fun setValue(value: MutableList<CartItem>) {
            super.setValue(value)
            itemsCountLiveData.value = value.sumOf { it.count }
            // Counts 2 and 1 at 20.00 and 25.00 give 3 items and a subtotal of 65.00. A line
            // without a variant still counts but adds 0.
            subtotalLiveData.value = value.sumOf { (it.variant?.price ?: BigDecimal.ZERO) * it.count.toBigDecimal() }
        }
    }

    override fun fetchCart() {
        // With no stored email nothing is fetched, and the current cart stays.
        val email = PreferencesHelper.email ?: return
        if (ConsistentCartDataSource.isEnabled) {
            // No failure callback is passed, so a failed fetch leaves the cart as it was.
            ConsistentCartDataSource.fetchConsistentCart(email, { productsLiveData.postValue(it.toMutableList()) }, null)
        }
    }

    override fun initCart() = productsLiveData.postValue(mutableListOf())
}
