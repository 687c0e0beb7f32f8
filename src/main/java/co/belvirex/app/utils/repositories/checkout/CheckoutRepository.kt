/*
 * Creates a checkout from the current cart and keeps the discount, gift card and final total on
 * it, publishing display strings through LiveData. Creation first checks connectivity. While the
 * server answers throttled, it retries every 5 seconds on a main-thread handler until 60 seconds
 * have passed. A new checkout or cancelCheckout drops pending retries. Applying a discount or gift
 * card before any checkout exists creates one first. The single checkout object is shared, later
 * applies change it in place, and the context must be set before any call.
 */
package co.belvirex.app.utils.repositories.checkout

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.belvirex.app.R
import co.belvirex.app.models.checkout.Checkout
import co.belvirex.app.utils.pokos.UserException
import co.belvirex.app.utils.repositories.cart.CartRepository
import co.belvirex.app.utils.sealeds.CheckoutCreationException
import co.belvirex.stubs.StorefrontServer
import java.math.BigDecimal
import java.text.NumberFormat

interface CheckoutRepositoryInterface {
    val finalSubtotalCurrencyLiveData: LiveData<String>
    val discountMessageLiveData: LiveData<String>
    val giftCardMessageLiveData: LiveData<String?>
    val hasDiscountLiveData: LiveData<Boolean>
    val isCheckoutBeingThrottledLiveData: LiveData<Boolean>
    fun getCheckout(): Checkout?
    fun checkout(success: (Checkout) -> Unit, failure: (Exception) -> Unit)
    fun cancelCheckout()
    fun applyDiscount(code: String, success: (Checkout) -> Unit, failure: (Exception) -> Unit)
    fun applyGiftCard(giftCard: String, onFailure: (Exception) -> Unit)
}

object CheckoutRepository : CheckoutRepositoryInterface {
    lateinit var context: Context
    /**
     * Retries run on the main looper, where setting LiveData values is allowed.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Null until the first successful creation, then kept, so later creations can carry its
     * discount and gift card.
     */
    private var checkout: Checkout? = null

    override val finalSubtotalCurrencyLiveData = MutableLiveData<String>()
    override val discountMessageLiveData = MutableLiveData<String>()
    override val giftCardMessageLiveData = MutableLiveData<String?>()
    override val hasDiscountLiveData = MutableLiveData<Boolean>()
    override val isCheckoutBeingThrottledLiveData = MutableLiveData<Boolean>()

    override fun getCheckout() = checkout

    override fun checkout(success: (Checkout) -> Unit, failure: (Exception) -> Unit) {
        // Clears any retry left from an earlier attempt, so only one retry loop runs.
        handler.removeCallbacksAndMessages(null)
        // Offline, activeNetworkInfo is null and null == true is false, so the failure comes at
        // once as NetworkUnreachableException.
        if (context.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true) {
            // uptimeMillis marks the start of the 60-second retry window.
            createCheckout(SystemClock.uptimeMillis(), success, failure)
        } else {
            failure(CheckoutCreationException.NetworkUnreachableException())
        }
    }

    private fun createCheckout(startedAt: Long, success: (Checkout) -> Unit, failure: (Exception) -> Unit) {
        // Each line becomes a (variant id, quantity) pair; a line without a variant gives a null
        // id.
        val lines = CartRepository.productsLiveData.value.orEmpty().map { it.variant?.id to it.count }
        StorefrontServer.createCheckout(lines).onSuccess { (id, subtotal) ->
            isCheckoutBeingThrottledLiveData.value = false
            // A recreated checkout keeps the earlier discount and gift card and takes only the new
            // id and subtotal.
            val created = checkout?.copy(id = id, subtotal = subtotal) ?: Checkout(id, subtotal)
            checkout = created
            // update runs before success, so the LiveData already shows the totals when the caller
            // continues.
            update(created)
            success(created)
        }.onFailure {
            val throttled = it.message == StorefrontServer.THROTTLED
            // An attempt throttled 55 s after the start schedules another; one throttled at 60 s
            // fails with CheckoutThrottleTimedOut. At 5 s apart that is at most 12 retries.
            val retry = throttled && SystemClock.uptimeMillis() - startedAt < 60_000
            // True only while a retry is pending; false once an attempt succeeds or the loop ends.
            isCheckoutBeingThrottledLiveData.value = retry
            when {
                // startedAt passes on unchanged, so the window always counts from the first
                // attempt.
                retry -> handler.postDelayed({ createCheckout(startedAt, success, failure) }, 5_000)
                throttled -> failure(CheckoutCreationException.CheckoutThrottleTimedOut())
                // An invalid variant becomes a UserException carrying the server message, which
                // keeps it apart from the generic failure.
                it.message == StorefrontServer.VARIANT_INVALID -> failure(UserException(it.message))
                else -> failure(CheckoutCreationException.GenericException(it.message))
            }
        }
    }

    override fun cancelCheckout() {
        // Stops pending retries without calling success or failure, so the cancelled attempt never
        // answers.
        handler.removeCallbacksAndMessages(null)
        isCheckoutBeingThrottledLiveData.value = false
    }

    override fun applyDiscount(code: String, success: (Checkout) -> Unit, failure: (Exception) -> Unit) {
        // A blank code fails at once with a resource id, before any checkout is created.
        if (code.isBlank()) return failure(UserException(messageRes = R.string.enter_discount_code))
        // The server's answer is computed now; if no checkout exists, applyToCheckout creates one
        // and then applies this same answer.
        applyToCheckout(StorefrontServer.discount(code), failure) { checkout, percentage ->
            checkout.discountCode = code
            checkout.discountPercentage = percentage
            success(checkout)
        }
    }

    /**
     * There is no success callback, so the result shows only through the gift card message and
     * total LiveData.
     */
    override fun applyGiftCard(giftCard: String, onFailure: (Exception) -> Unit) =
        applyToCheckout(StorefrontServer.giftCard(giftCard), onFailure) { checkout, balance ->
            checkout.giftCard = giftCard
            checkout.giftCardBalance = balance
        }

    private fun <T> applyToCheckout(answer: Result<T>, failure: (Exception) -> Unit, change: (Checkout, T) -> Unit) {
        // With no checkout yet, creation runs first, and on success this call repeats with the
        // same answer. A creation failure goes straight to failure.
        val current = checkout ?: return checkout({ applyToCheckout(answer, failure, change) }, failure)
        // change edits the shared checkout in place, and update then publishes it again. A refused
        // code or card becomes a UserException with the server's message.
        answer.onSuccess {
            change(current, it)
            update(current)
        }.onFailure { failure(UserException(it.message)) }
    }

    private fun update(checkout: Checkout) = with(checkout) {
        // Messages are only ever set here, never cleared.
        hasDiscountLiveData.value = discountCode != null
        discountCode?.let { discountMessageLiveData.value = context.getString(R.string.discount_applied, it, discountPercentage) }
        giftCard?.let { giftCardMessageLiveData.value = context.getString(R.string.gift_card_applied, it) }
        // 65.00 with 10% off gives 65.00 × 90 / 100 = 58.50, and less a 5.00 gift card gives
        // 53.50. Kotlin's BigDecimal division keeps the left side's scale with HALF_EVEN rounding.
        val total = subtotal * (100 - discountPercentage).toBigDecimal() / 100.toBigDecimal() - giftCardBalance
        // A negative total shows as zero, formatted for the default locale's currency.
        finalSubtotalCurrencyLiveData.value = NumberFormat.getCurrencyInstance().format(total.max(BigDecimal.ZERO))
    }
}
