/*
 * Drives CartViewModel under Robolectric against the in-memory shop, idling the main looper after
 * each action so posted values and due retries run. Each test starts with two of variant 1, one of
 * variant 2 and no throttling. Events are caught by forever observers that record every value, so
 * the assertions compare whole histories. The repositories and configuration are process-wide
 * objects that the tests change in place.
 */
package co.belvirex.app.cart.modules.cart

import android.net.ConnectivityManager
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.belvirex.app.R
import co.belvirex.app.loyalty.utils.repositories.LoyaltyRepository
import co.belvirex.app.models.cart.CartItem
import co.belvirex.app.models.checkout.CheckoutOption
import co.belvirex.app.models.configuration.ThemeOptions
import co.belvirex.app.utils.BelvirexConfiguration
import co.belvirex.app.utils.enums.PaymentType.CREDIT_CARD
import co.belvirex.app.utils.enums.PaymentType.WEB
import co.belvirex.app.utils.enums.ShippingSelection
import co.belvirex.app.utils.helpers.PreferencesHelper
import co.belvirex.app.utils.repositories.cart.CartRepository
import co.belvirex.stubs.StorefrontServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CartViewModelTest {
    private val looper = shadowOf(Looper.getMainLooper())
    /**
     * Lazy, so setUp's cart is in place before the view model is built.
     */
    private val viewModel by lazy { CartViewModel() }

    @Before
    fun setUp() {
        // With the queue at 0, checkout creation answers at once.
        StorefrontServer.queue = 0
        cart(cartItem(1, 2), cartItem(2, 1))
    }

    /**
     * Setting the value directly works out the cart totals again on the test thread.
     */
    private fun cart(vararg items: CartItem) {
        (CartRepository.productsLiveData as MutableLiveData).value = items.toMutableList()
    }

    /**
     * Idling runs posted LiveData values and any handler callbacks already due.
     */
    private fun act(action: CartViewModel.() -> Unit) {
        viewModel.action()
        looper.idle()
    }

    /**
     * observeForever is not wrapped by SingleLiveEvent, so one-shot events are recorded every time
     * too.
     */
    private fun <T> LiveData<T>.observed() = mutableListOf<T>().also { values -> observeForever { values.add(it) } }

    @Test
    fun showsTheCartAndAVariantsItem() = with(viewModel) {
        // 3 items, and 65.00 = 2 × 20.00 + 25.00.
        assertEquals(listOf(3, "65.00", R.string.add_to_bag),
            listOf(itemsCountLiveData.value, subtotalLiveData.value.toString(), addToBagButtonTextLiveData.value))
        val item = productsLiveData.value!![1]
        // Clicking the second line's variant must publish that same item as the quick update
        // event.
        act { onProductVariantClicked(item.product!!, item.variant!!.id) }
        assertSame(item, showQuickUpdateLiveEvent.value)
    }

    @Test
    fun checkoutRoutesToPaymentOptionsSignInOrShipping() = with(viewModel) {
        val paymentOptions = showPaymentOptionsLiveEvent.observed()
        val signIns = startLoginLiveEvent.observed()
        val starts = startCheckoutLiveEvent.observed()
        act { checkout() }
        act { paymentMethodSelected(CREDIT_CARD) }
        PreferencesHelper.email = "ada@example.com"
        act { userSignedIn(CREDIT_CARD) }
        // Replaces the global configuration with only the web option.
        BelvirexConfiguration.app = BelvirexConfiguration.app!!.run { copy(settings = settings!!.copy(checkoutOptions = listOf(CheckoutOption(WEB)))) }
        act { checkout() }
        // Two options show the chooser, and credit card with no email asks for sign-in. After
        // sign-in, checkout starts with credit card. A single option starts checkout at once.
        assertEquals(listOf(listOf(listOf(WEB, CREDIT_CARD)), listOf(CREDIT_CARD), listOf(CREDIT_CARD, WEB)), listOf(paymentOptions, signIns, starts))

        // Turns on the store locator option.
        BelvirexConfiguration.app = BelvirexConfiguration.app!!.run { copy(settings = settings!!.copy(themeOptions = ThemeOptions(true))) }
        val shippingOptions = showShippingOptionsLiveEvent.observed()
        val storeLocator = showStoreLocatorLiveEvent.observed()
        act { checkout() }
        act { shippingOptionSelected(ShippingSelection.SHIP_TO_STORE) }
        act { shippingOptionSelected(ShippingSelection.SHIP_TO_ME) }
        // Ship to store opens the store locator, and ship to me adds the third checkout start.
        assertEquals(listOf(1, 1, 3), listOf(shippingOptions.size, storeLocator.size, starts.size))
    }

    @Test
    fun checkoutErrorsBecomeStringsAndAnInvalidVariantEmptiesTheCart() = with(viewModel) {
        val errors = checkoutCreationErrorLiveData.observed()
        // An empty cart fails creation with the generic error.
        cart()
        act { performCheckout() }
        // Variant 3 is not for sale, so creation fails as an invalid variant and the cart is
        // emptied.
        cart(cartItem(3, 1))
        act { performCheckout() }
        assertEquals(0, CartRepository.itemsCountLiveData.value)
        // Removing the active network makes the next checkout fail before it reaches the shop.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        act { performCheckout() }
        assertEquals(listOf(R.string.generic_checkout_creation_error, R.string.variant_not_available, R.string.no_internet_connection), errors)
    }

    @Test
    fun discountAndGiftCardErrorsAndTotals() = with(viewModel) {
        val errors = discountErrorLiveData.observed()
        val giftCardMessages = giftCardMessageLiveData.observed()
        act { applyDiscount(" ") }
        // If no checkout exists yet, each apply creates one before the shop's refusal is reported.
        act { applyDiscount("NOPE") }
        act { applyGiftCard("NOPE") }
        act { performCheckout() }
        act { applyDiscount("SAVE10") }
        act { applyGiftCard("GIFT5") }
        assertEquals(listOf("Enter a discount code.", "Discount code is not valid"), errors)
        assertEquals("Gift card is not valid", giftCardErrorLiveData.value)
        // SAVE10 gives 10% off, and loading is false once the applies are done.
        assertEquals(listOf("SAVE10: 10% off", true, false), listOf(discountMessageLiveData.value, hasDiscountLiveData.value, loadingLiveData.value))
        // 53.50 is 65.00 less 10% (58.50), less the 5.00 gift card.
        assertEquals(listOf("GIFT CARD GIFT5 APPLIED", "$53.50"), listOf(giftCardMessages.last(), finalSubtotalLiveData.value))
    }

    @Test
    fun throttledCheckoutRetriesTimesOutAndCancels() = with(viewModel) {
        // Feeds the throttle flag back to the view model, as the activity does.
        isCheckoutBeingThrottledLiveData.observeForever(::onCheckoutBeingThrottledChanged)
        val backPresses = onBackPressedLiveEvent.observed()
        val errors = checkoutCreationErrorLiveData.observed()
        // Two throttled answers; the third attempt, at 10 s, succeeds.
        StorefrontServer.queue = 2
        act { performCheckout() }
        act { onBackPressed() }
        // While throttled, the queue dialog info holds true and the cart's variant image URLs.
        assertEquals(true to listOf("https://shop.invalid/1.png", "https://shop.invalid/2.png"), showQueueDialogInfoLiveData.value)
        looper.idleFor(Duration.ofSeconds(10))
        // After the retries the payment chooser shows, and one back press event has been recorded.
        assertEquals(listOf(1, listOf(WEB, CREDIT_CARD)), listOf(backPresses.size, showPaymentOptionsLiveEvent.value))

        // 100 throttled answers outlast the 60-second window, so the first checkout times out.
        StorefrontServer.queue = 100
        act { performCheckout() }
        looper.idleFor(Duration.ofSeconds(60))
        // A checkout after the time-out starts a new window.
        act { performCheckout() }
        assertEquals(true, isCheckoutBeingThrottledLiveData.value)
        // Cancelling ends the retries, so another minute adds no error and the flag stays false.
        act { cancelThrottle() }
        looper.idleFor(Duration.ofSeconds(60))
        assertEquals(listOf(listOf(R.string.throttle_time_out), false), listOf(errors, isCheckoutBeingThrottledLiveData.value))
        // Resets the shop's process-wide queue so later tests are not throttled.
        StorefrontServer.queue = 0
    }

    @Test
    fun rewardsButtonChecksRedemption() = with(viewModel) {
        val rewardsButton = showMyRewardsButtonLiveEvent.observed()
        LoyaltyRepository.pointsBalanceLiveData.value = 120
        LoyaltyRepository.canRedeemRewardsLiveData.value = true
        LoyaltyRepository.canRedeemRewardsLiveData.value = false
        // With 120 points, both redeem flags reach the rewards button event in order, and the dot
        // highlight ends true.
        assertEquals(listOf(listOf(true, false), true), listOf(rewardsButton, showLoyaltyDotHighlightLiveData.value))
    }
}
