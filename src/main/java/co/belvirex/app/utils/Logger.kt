/*
 * Sends errors to Logcat at error level through an interface that other loggers can implement.
 */
package co.belvirex.app.utils

import android.util.Log

interface LogInterface {
    fun logError(tag: String?, message: String?, throwable: Throwable?)
}

object Logger : LogInterface {
    override fun logError(tag: String?, message: String?, throwable: Throwable?) {
        Log.e(tag, message, throwable)
    }
}
