/*
 * Defaults for nullable booleans, so null reads as false or true.
 */
package co.belvirex.app.utils.extensions

fun Boolean?.orFalse() = this ?: false

fun Boolean?.orTrue() = this ?: true
