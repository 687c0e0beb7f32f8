/*
 * Builds a Retrofit client that reads JSON with Gson and runs calls asynchronously, reporting
 * through success and failure callbacks.
 */
package co.belvirex.app.utils.helpers

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitHelper {
    /**
     * A null URL, or one the builder rejects, such as a base URL without a trailing slash, gives
     * null instead of throwing.
     */
    fun createClient(url: String?) = url?.let {
        runCatching { Retrofit.Builder().baseUrl(it).addConverterFactory(GsonConverterFactory.create()).build() }.getOrNull()
    }
}

fun <T> Call<T>.runService(success: (T) -> Unit, failure: ((Throwable) -> Unit)?) = enqueue(object : Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) {
        val body = response.body()
        // A non-2xx response or a null body reaches failure as an HttpException; with no failure
        // callback, the error goes nowhere.
        if (response.isSuccessful && body != null) success(body) else failure?.invoke(HttpException(response))
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        failure?.invoke(t)
    }
})
