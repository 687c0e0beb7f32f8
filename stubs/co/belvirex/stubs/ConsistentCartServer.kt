// Stand-in for the Consistent Cart REST server: per email, the cart last pushed and a push count.
package co.belvirex.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class ConsistentCartServer(port: Int) {
    private val carts = HashMap<String, JsonObject>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        server.createContext("/cart") { exchange ->
            val answer = synchronized(carts) {
                if (exchange.requestMethod == "POST") {
                    val cart = Gson().fromJson(exchange.requestBody.reader(), JsonObject::class.java)
                    val email = cart.remove("email").asString
                    cart.addProperty("number", (carts[email]?.get("number")?.asInt ?: 0) + 1)
                    carts[email] = cart
                    JsonObject().apply { add("number", cart["number"]) }
                } else {
                    carts[exchange.requestURI.query.substringAfter("email=")] ?: JsonObject()
                }
            }.toString().toByteArray()
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
