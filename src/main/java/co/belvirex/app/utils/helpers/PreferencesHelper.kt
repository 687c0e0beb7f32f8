/*
 * Stores the sync number and user email in private shared preferences. The context must be set
 * first, as the application does at start.
 */
package co.belvirex.app.utils.helpers

import android.content.Context
import co.belvirex.app.utils.constants.Parameters

object PreferencesHelper {
    lateinit var context: Context
    /**
     * A getter, so preferences are looked up on each access rather than before the context exists.
     */
    private val preferences
        get() = context.getSharedPreferences("belvirex", Context.MODE_PRIVATE)

    /**
     * Stored as a string, so toInt throws on non-numeric text; setting null removes the key.
     */
    var syncNumber: Int?
        get() = preferences.getString("syncNumber", null)?.toInt()
        set(value) = preferences.edit().putString("syncNumber", value?.toString()).apply()

    var email: String?
        get() = preferences.getString(Parameters.EMAIL, null)
        set(value) = preferences.edit().putString(Parameters.EMAIL, value).apply()
}
