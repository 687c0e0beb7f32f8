/*
 * Bodies sent to and read from the cart sync service. Items are keyed by string, and response
 * fields are nullable for missing keys.
 */
package co.belvirex.app.models.consistentcart

data class ConsistentCart(val number: Int?, val items: Map<String, ConsistentCartItem>?)

data class ConsistentCartItem(val variantId: Long?, val quantity: Int?)

data class ConsistentCartRequest(val email: String, val items: Map<String, ConsistentCartItem>)
