/*
 * Closed set of checkout creation errors. Each carries a fixed tag, and each has a fixed message
 * except the generic one, which takes the server's message.
 */
package co.belvirex.app.utils.sealeds

sealed class CheckoutCreationException(val tag: String, message: String?) : Exception(message) {
    class CheckoutThrottleTimedOut : CheckoutCreationException("Checkout Throttle", "Throttle timed out")
    class NetworkUnreachableException : CheckoutCreationException("Checkout Network", "Network unreachable")
    class GenericException(message: String?) : CheckoutCreationException("Checkout Creation", message)
}
