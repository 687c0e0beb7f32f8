/*
 * Retrofit description of the cart sync endpoints, both at the relative path cart. A POST sends
 * the whole cart as a JSON body, and a GET reads a cart back for an email passed as a query
 * parameter.
 */
package co.belvirex.app.utils.apiservices

import co.belvirex.app.models.consistentcart.ConsistentCart
import co.belvirex.app.models.consistentcart.ConsistentCartRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ConsistentCartService {
    @POST("cart")
    fun pushCart(@Body request: ConsistentCartRequest): Call<ConsistentCart>

    @GET("cart")
    fun getCart(@Query("email") email: String): Call<ConsistentCart>
}
