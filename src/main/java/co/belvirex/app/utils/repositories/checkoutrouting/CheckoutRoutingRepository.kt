/*
 * Reads the inputs for checkout routing. Sign-in is needed while no email is stored, and payment
 * options come from the configured checkout options in order, with null payment types dropped.
 */
package co.belvirex.app.utils.repositories.checkoutrouting

import co.belvirex.app.utils.BelvirexConfiguration
import co.belvirex.app.utils.helpers.PreferencesHelper

object CheckoutRoutingRepository {
    val shouldSignIn get() = PreferencesHelper.email == null

    fun getCheckoutOptions() = BelvirexConfiguration.app?.settings?.checkoutOptions.orEmpty()

    fun getPaymentOptions() = getCheckoutOptions().mapNotNull { it.paymentType }
}
