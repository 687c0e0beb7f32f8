/*
 * Resolves string resources through the application context, which must be set before first use.
 */
package co.belvirex.app.utils.repositories.resourcerepository

import android.content.Context

interface ResourceRepositoryInterface {
    fun getString(res: Int): String
}

object ResourceRepository : ResourceRepositoryInterface {
    lateinit var context: Context

    override fun getString(res: Int): String = context.getString(res)
}
