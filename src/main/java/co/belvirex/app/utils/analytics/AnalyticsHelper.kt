/*
 * Records checkout and cart events as info lines under the Analytics log tag. Each event reads the
 * repositories' LiveData at call time, so a value that was never set prints as null.
 */
package co.belvirex.app.utils.analytics

import android.util.Log
import co.belvirex.app.models.checkout.Checkout
import co.belvirex.app.models.checkout.CheckoutType
import co.belvirex.app.utils.repositories.cart.CartRepositoryInterface
import co.belvirex.app.utils.repositories.checkout.CheckoutRepositoryInterface

interface AnalyticsInterface {
    fun logCheckoutCreated(cartRepository: CartRepositoryInterface, checkoutRepository: CheckoutRepositoryInterface)
    fun logCartClosed(cartRepository: CartRepositoryInterface)
    fun logCheckoutCreatedV2(checkout: Checkout, checkoutType: CheckoutType)
}

// No analytics service is served here: events go to android.util.Log.
class AnalyticsHelper : AnalyticsInterface {
    override fun logCheckoutCreated(cartRepository: CartRepositoryInterface, checkoutRepository: CheckoutRepositoryInterface) =
        log("checkout_created items=${cartRepository.itemsCountLiveData.value}")

    /**
     * With one item at 20.00 and three at 25.00 this logs items=4 subtotal=95.00, because
     * BigDecimal keeps the prices' two decimals.
     */
    override fun logCartClosed(cartRepository: CartRepositoryInterface) =
        log("cart_closed items=${cartRepository.itemsCountLiveData.value} subtotal=${cartRepository.subtotalLiveData.value}")

    override fun logCheckoutCreatedV2(checkout: Checkout, checkoutType: CheckoutType) =
        log("checkout_created_v2 checkout=${checkout.id} type=$checkoutType")

    private fun log(event: String) {
        // Tests read these lines back through the Analytics tag.
        Log.i("Analytics", event)
    }

    companion object {
        /**
         * Gives a fresh instance on each call, typed as the interface.
         */
        fun newInstance(): AnalyticsInterface = AnalyticsHelper()
    }
}
