/*
 * Connects the cart, checkout, routing, loyalty and resource repositories to LiveData and one-shot
 * events for a cart screen. A checkout starts in checkout(), which logs analytics and then either
 * asks the UI for a shipping choice or calls performCheckout(). performCheckout() asks the
 * checkout repository to create a checkout. On success, checkCheckoutOptions() either shows the
 * payment choices or goes straight to checkIfSignInIsRequired(), which posts a login or a checkout
 * event. Every checkout failure passes through onError(), which clears loading, logs, and posts a
 * string resource id. A mediator also watches whether rewards can be redeemed.
 */
package co.belvirex.app.cart.modules.cart

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import co.belvirex.app.R
import co.belvirex.app.loyalty.utils.repositories.LoyaltyRepository
import co.belvirex.app.loyalty.utils.repositories.LoyaltyRepositoryInterface
import co.belvirex.app.models.cart.CartItem
import co.belvirex.app.models.checkout.Checkout
import co.belvirex.app.models.checkout.CheckoutType
import co.belvirex.app.utils.LogInterface
import co.belvirex.app.utils.Logger
import co.belvirex.app.utils.BelvirexConfiguration
import co.belvirex.app.utils.BelvirexConfigurationInterface
import co.belvirex.app.utils.analytics.AnalyticsHelper
import co.belvirex.app.utils.analytics.AnalyticsInterface
import co.belvirex.app.utils.enums.PaymentType
import co.belvirex.app.utils.enums.ShippingSelection
import co.belvirex.app.utils.extensions.orFalse
import co.belvirex.app.utils.extensions.orTrue
import co.belvirex.app.utils.extensions.shopify.getTransformedImage
import co.belvirex.app.utils.helpers.SingleLiveEvent
import co.belvirex.app.utils.pokos.UserException
import co.belvirex.app.utils.repositories.cart.CartRepository
import co.belvirex.app.utils.repositories.cart.CartRepositoryInterface
import co.belvirex.app.utils.repositories.checkout.CheckoutRepository
import co.belvirex.app.utils.repositories.checkout.CheckoutRepositoryInterface
import co.belvirex.app.utils.repositories.checkoutrouting.CheckoutRoutingRepository
import co.belvirex.app.utils.repositories.freegift.FreeGiftRepository
import co.belvirex.app.utils.repositories.freegift.FreeGiftRepositoryInterface
import co.belvirex.app.utils.repositories.resourcerepository.ResourceRepository
import co.belvirex.app.utils.repositories.resourcerepository.ResourceRepositoryInterface
import co.belvirex.app.utils.repositories.shopifystore.ShopifyStoreRepository
import co.belvirex.app.utils.repositories.shopifystore.ShopifyStoreRepositoryInterface
import co.belvirex.app.utils.sealeds.CheckoutCreationException
import com.shopify.buy3.Storefront
import java.math.BigDecimal
import java.util.Locale

/**
 * Each dependency defaults to a shared object, so a caller can pass other implementations without
 * changing the class body.
 */
class CartViewModel(
    private var logger: LogInterface = Logger,
    private val cartRepository: CartRepositoryInterface = CartRepository,
    private val checkoutRepository: CheckoutRepositoryInterface = CheckoutRepository,
    private val belvirexConfiguration: BelvirexConfigurationInterface = BelvirexConfiguration,
    private val checkoutRoutingRepository: CheckoutRoutingRepository = CheckoutRoutingRepository,
    private val loyaltyRepository: LoyaltyRepositoryInterface = LoyaltyRepository,
    private val resourceRepository: ResourceRepositoryInterface = ResourceRepository,
    freeGiftRepository: FreeGiftRepositoryInterface = FreeGiftRepository,
    shopifyStoreRepository: ShopifyStoreRepositoryInterface = ShopifyStoreRepository,
    private val analyticsHelper: AnalyticsInterface = AnalyticsHelper.newInstance()
) : ViewModel() {

    /**
     * LiveData variables exposed to UI.
     */
    var productsLiveData: LiveData<MutableList<CartItem>> = cartRepository.productsLiveData
    var itemsCountLiveData: LiveData<Int> = cartRepository.itemsCountLiveData
    var subtotalLiveData: LiveData<BigDecimal> = cartRepository.subtotalLiveData
    var finalSubtotalLiveData: LiveData<String> = checkoutRepository.finalSubtotalCurrencyLiveData
    var discountMessageLiveData: LiveData<String> = checkoutRepository.discountMessageLiveData
    /**
     * This is built by mapping a repository LiveData, so the value shown is always the uppercased
     * form of the repository's gift card message.
     */
    var giftCardMessageLiveData: LiveData<String?> = getGiftCardMessage()
    var hasDiscountLiveData: LiveData<Boolean> = checkoutRepository.hasDiscountLiveData
    /**
     * Holds a string resource id, which is set once in init from the store repository.
     */
    val addToBagButtonTextLiveData = MutableLiveData<Int>()
    var discountErrorLiveData = MutableLiveData<String>()
    var checkoutCreationErrorLiveData = MutableLiveData<Int>()
    var freeGiftRemovedMessageLiveData: LiveData<String?> = freeGiftRepository.freeGiftRemovedMessageLiveData
    var giftCardErrorLiveData = MutableLiveData<String>()
    var loadingLiveData = MutableLiveData<Boolean>()
    var startLoginLiveEvent = SingleLiveEvent<PaymentType>()
    var startCheckoutLiveEvent = SingleLiveEvent<PaymentType>()
    var showPaymentOptionsLiveEvent = SingleLiveEvent<List<PaymentType>>()
    var showShippingOptionsLiveEvent = SingleLiveEvent<Unit>()
    var showStoreLocatorLiveEvent = SingleLiveEvent<Unit>()
    var showQuickUpdateLiveEvent = SingleLiveEvent<CartItem>()
    /**
     * The first value is the throttled flag and the second is the list of cart image URLs;
     * onCheckoutBeingThrottledChanged compares against the first value so the same state is not
     * posted twice.
     */
    var showQueueDialogInfoLiveData: SingleLiveEvent<Pair<Boolean, List<String?>>> = SingleLiveEvent()
    var showMyRewardsButtonLiveEvent: MediatorLiveData<Boolean> = MediatorLiveData()
    var isCheckoutBeingThrottledLiveData: LiveData<Boolean> = checkoutRepository.isCheckoutBeingThrottledLiveData
    val onBackPressedLiveEvent = SingleLiveEvent<Unit>()
    val rewardsBalanceLiveData = loyaltyRepository.pointsBalanceLiveData
    val showLoyaltyDotHighlightLiveData: MutableLiveData<Boolean> = loyaltyRepository.hasRewardToApplyLiveData

    /**
     * Kotlin runs initializers in declaration order, so this block has to stay below the property
     * declarations; setupLoyaltyRewards needs showMyRewardsButtonLiveEvent to already exist.
     */
    init {
        addToBagButtonTextLiveData.value = shopifyStoreRepository.addToCartRes
        setupLoyaltyRewards()
    }

    /**
     * Items with no variant, or with no transformed image, are skipped; a null product list gives
     * an empty list.
     */
    private fun getCartVariantImages(): List<String> {
        return productsLiveData.value?.mapNotNull { it.variant?.getTransformedImage() } ?: emptyList()
    }

    /**
     * Example: if the stored pair is (true, urls) and true arrives, nothing is posted; if nothing
     * is stored yet, first is null, so false still posts (false, images).
     */
    fun onCheckoutBeingThrottledChanged(isCheckoutBeingThrottled: Boolean) {
        if (showQueueDialogInfoLiveData.value?.first != isCheckoutBeingThrottled) {
            showQueueDialogInfoLiveData.postValue(Pair(isCheckoutBeingThrottled, getCartVariantImages()))
        }
    }

    /**
     * Analytics is logged before the branch, so it is recorded even when the user goes on to pick
     * a shipping option.
     */
    fun checkout() {
        analyticsHelper.logCheckoutCreated(cartRepository, checkoutRepository)

        if (belvirexConfiguration.app?.settings?.themeOptions?.isStoreLocatorEnabled == true) {
            showShippingOptionsLiveEvent.call()
        } else {
            performCheckout()
        }
    }

    fun applyDiscount(code: String) {
        loadingLiveData.postValue(true)
        // The success callback only clears loading. The result itself is not used, because the
        // displayed discount values come from the repository's LiveData.
        checkoutRepository.applyDiscount(code,
            { result ->
                loadingLiveData.postValue(false)
            },
            {
                loadingLiveData.postValue(false)

                // A UserException's own message takes priority; when it is null or empty, the text
                // for messageRes is used instead, and null is posted if both are missing. Other
                // exception types only clear loading.
                if (it is UserException) {
                    val message = it.messageRes?.let { messageRes -> resourceRepository.getString(messageRes) }

                    if (it.message.isNullOrEmpty()) {
                        discountErrorLiveData.postValue(message)
                    } else {
                        discountErrorLiveData.postValue(it.message)
                    }
                } else if (it is CheckoutCreationException){
                    onError(it)
                }
            }
        )
    }

    fun applyGiftCard(giftCard: String) {
        // No loading indicator is shown and success is not handled here; failures that are neither
        // a UserException nor a CheckoutCreationException are ignored.
        checkoutRepository.applyGiftCard(
            giftCard = giftCard,
            onFailure = {
                if (it is UserException) {
                    giftCardErrorLiveData.postValue(it.message)
                } else if (it is CheckoutCreationException){
                    onError(it)
                }
            })
    }

    fun cartClosed() {
        analyticsHelper.logCartClosed(cartRepository)
    }

    fun paymentMethodSelected(paymentType: PaymentType) {
        // Analytics is logged only when a checkout already exists, but the sign-in check runs
        // either way.
        checkoutRepository.getCheckout()?.let { checkout ->
            analyticsHelper.logCheckoutCreatedV2(
                checkout,
                CheckoutType.getFromPaymentType(paymentType)
            )
        }

        checkIfSignInIsRequired(paymentType)
    }

    /**
     * This repeats the same check after login; if shouldSignIn is still true, the login event is
     * posted again.
     */
    fun userSignedIn(paymentType: PaymentType) {
        checkIfSignInIsRequired(paymentType)
    }

    fun syncCart() {
        cartRepository.fetchCart()
    }

    fun shippingOptionSelected(shippingSelection: ShippingSelection) {
        when (shippingSelection) {
            ShippingSelection.SHIP_TO_ME -> performCheckout()
            // Any other selection leaves the screen unchanged.
            ShippingSelection.SHIP_TO_STORE -> showStoreLocatorLiveEvent.call()
            else -> Unit
        }
    }

    fun onProductVariantClicked(product: Storefront.Product, variantId: String?) {
        // Only the first matching cart item is posted; nothing happens if the list is null or has
        // no match.
        productsLiveData.value
            ?.firstOrNull { item -> item.equals(product, variantId) }
            ?.run { showQuickUpdateLiveEvent.postValue(this) }
    }

    fun performCheckout() {
        loadingLiveData.postValue(true)
        // Loading is cleared on both paths: here on success, and inside onError on failure.
        checkoutRepository.checkout({
            loadingLiveData.postValue(false)
            checkCheckoutOptions(it)
        }, this::onError)
    }

    fun onBackPressed() {
        // A null throttle state counts as true, so the back event fires when checkout is throttled
        // or its state is unknown; when the state is false, nothing is emitted.
        if (isCheckoutBeingThrottledLiveData.value.orTrue()) {
            onBackPressedLiveEvent.call()
        }
    }

    fun cancelThrottle() {
        checkoutRepository.cancelCheckout()
    }

    private fun getGiftCardMessage(): LiveData<String?> {
        // Uppercasing uses the default locale; a null message stays null.
        return Transformations.map(checkoutRepository.giftCardMessageLiveData) { it?.toUpperCase(Locale.getDefault()) }
    }

    private fun checkCheckoutOptions(checkout: Checkout) {
        val checkoutOptions = checkoutRoutingRepository.getCheckoutOptions()
        // More than one option shows the payment list, which comes from a separate
        // getPaymentOptions call. Exactly one option goes straight to analytics and the sign-in
        // check. With no options, or a null paymentType, nothing follows, even though loading has
        // already been cleared.
        if (checkoutOptions.count() > 1) {
            showPaymentOptionsLiveEvent.postValue(checkoutRoutingRepository.getPaymentOptions())
        } else {
            checkoutOptions.firstOrNull()
                ?.paymentType
                ?.let {
                    analyticsHelper.logCheckoutCreatedV2(
                        checkout = checkout,
                        checkoutType = CheckoutType.getFromPaymentType(it)
                    )

                    checkIfSignInIsRequired(it)
                }
        }
    }

    private fun checkIfSignInIsRequired(paymentType: PaymentType) {
        // The flag is read from the CheckoutRoutingRepository object itself, not from the injected
        // checkoutRoutingRepository.
        if (CheckoutRoutingRepository.shouldSignIn) {
            startLoginLiveEvent.postValue(paymentType)
        } else {
            startCheckoutLiveEvent.postValue(paymentType)
        }
    }

    /**
     * The message must match this text exactly, ignoring case; a null message gives false.
     */
    private fun isVariantInvalidException(exception: Exception) = exception.message?.equals("Variant is invalid", true).orFalse()

    private fun onError(exception: Exception) {
        loadingLiveData.postValue(false)

        // A CheckoutCreationException brings its own log tag; every other exception uses a fixed
        // tag.
        if (exception is CheckoutCreationException) {
            logger.logError(exception.tag, exception.localizedMessage, exception)
        } else {
            logger.logError("Checkout Creation", exception.localizedMessage, exception)
        }

        // When the variant is invalid, the cart is re-initialised before the error is shown.
        if (isVariantInvalidException(exception)) {
            cartRepository.initCart()
        }

        // Order matters here. For example, a GenericException whose message is "variant is
        // invalid" maps to variant_not_available, because that check comes before the generic one.
        // Unmatched exceptions post null.
        checkoutCreationErrorLiveData.postValue(
            when {
                exception is CheckoutCreationException.CheckoutThrottleTimedOut -> R.string.throttle_time_out
                exception is CheckoutCreationException.NetworkUnreachableException -> R.string.no_internet_connection
                isVariantInvalidException(exception) -> R.string.variant_not_available
                exception is CheckoutCreationException.GenericException || exception is UserException -> R.string.generic_checkout_creation_error
                else -> null
            }
        )
    }

    private fun setupLoyaltyRewards() {
        // Redemption is checked only when the value moves from false or unset to true. For
        // example, true, true, false, true calls checkRedemption twice. Sources are observed only
        // while the mediator has active observers.
        showMyRewardsButtonLiveEvent.addSource(loyaltyRepository.canRedeemRewardsLiveData) { isEnabled ->
            val currentValue = showMyRewardsButtonLiveEvent.value.orFalse()
            if (isEnabled && !currentValue) {
                loyaltyRepository.checkRedemption()
            }

            showMyRewardsButtonLiveEvent.value = isEnabled
        }
    }
}
