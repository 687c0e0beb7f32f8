/*
 * Payment and shipping choices offered while routing a checkout.
 */
package co.belvirex.app.utils.enums

enum class PaymentType { WEB, CREDIT_CARD }

enum class ShippingSelection { SHIP_TO_ME, SHIP_TO_STORE }
