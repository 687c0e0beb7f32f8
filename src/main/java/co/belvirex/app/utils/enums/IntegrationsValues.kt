/*
 * Names integrations found in the configuration by matching the enum name. The lookup gives null
 * when there is no configuration or no matching entry.
 */
package co.belvirex.app.utils.enums

import co.belvirex.app.utils.BelvirexConfiguration

enum class IntegrationsValues {
    CONSISTENT_CART;

    /**
     * Read on each access, so it follows later configuration changes.
     */
    val url get() = getIntegration(this)?.url

    companion object {
        fun getIntegration(value: IntegrationsValues) =
            BelvirexConfiguration.app?.integrations?.firstOrNull { it.name == value.name }
    }
}
