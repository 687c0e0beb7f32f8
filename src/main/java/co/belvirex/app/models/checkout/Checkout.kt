/*
 * Checkout state made of the server's id and subtotal plus mutable discount and gift card data,
 * and the mapping from a payment type to web or native checkout.
 */
package co.belvirex.app.models.checkout

import co.belvirex.app.utils.enums.PaymentType
import java.math.BigDecimal

data class Checkout(
    val id: String,
    val subtotal: BigDecimal,
    var discountCode: String? = null,
    var discountPercentage: Int = 0,
    var giftCard: String? = null,
    var giftCardBalance: BigDecimal = BigDecimal.ZERO
)

data class CheckoutOption(val paymentType: PaymentType?)

enum class CheckoutType {
    WEB, NATIVE;

    companion object {
        /**
         * The when is exhaustive, so a new PaymentType won't compile until it is mapped here.
         */
        fun getFromPaymentType(paymentType: PaymentType) = when (paymentType) {
            PaymentType.WEB -> WEB
            PaymentType.CREDIT_CARD -> NATIVE
        }
    }
}
