/*
 * Global holder for the parsed configuration, null until the application's onCreate sets it.
 */
package co.belvirex.app.utils

import co.belvirex.app.models.configuration.App

interface BelvirexConfigurationInterface {
    val app: App?
}

object BelvirexConfiguration : BelvirexConfigurationInterface {
    override var app: App? = null
}
