/*
 * An error meant for the user, carrying either a message text or a string resource id.
 */
package co.belvirex.app.utils.pokos

class UserException(message: String? = null, val messageRes: Int? = null) : Exception(message)
