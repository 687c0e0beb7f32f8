/*
 * Shape of the raw configuration JSON that Gson parses at startup; every field is nullable because
 * missing keys stay null.
 */
package co.belvirex.app.models.configuration

import co.belvirex.app.models.checkout.CheckoutOption

data class App(val settings: Settings?, val integrations: List<Integration>?)

data class Settings(val themeOptions: ThemeOptions?, val checkoutOptions: List<CheckoutOption>?)

data class ThemeOptions(val isStoreLocatorEnabled: Boolean?)

data class Integration(val name: String?, val enabled: Boolean?, val url: String?)
