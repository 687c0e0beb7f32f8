/*
 * At process start, gives the application context to the resource, preferences and checkout
 * singletons, then parses the raw configuration JSON into the shared App settings.
 */
package co.belvirex.app

import android.app.Application
import co.belvirex.app.models.configuration.App
import co.belvirex.app.utils.BelvirexConfiguration
import co.belvirex.app.utils.helpers.PreferencesHelper
import co.belvirex.app.utils.repositories.checkout.CheckoutRepository
import co.belvirex.app.utils.repositories.resourcerepository.ResourceRepository
import com.google.gson.Gson

class BelvirexApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // These lateinit contexts must be set before any of these singletons is used, or reading
        // them throws UninitializedPropertyAccessException.
        ResourceRepository.context = this
        PreferencesHelper.context = this
        CheckoutRepository.context = this
        BelvirexConfiguration.app = resources.openRawResource(R.raw.configuration).reader().use {
            Gson().fromJson(it, App::class.java)
        }
    }
}
