// Stand-in for the Shopify Storefront API server, which can't be reached here: a small shop in memory.
package co.belvirex.stubs

import com.shopify.buy3.Storefront.Image
import com.shopify.buy3.Storefront.Product
import com.shopify.buy3.Storefront.ProductVariant
import java.math.BigDecimal

object StorefrontServer {
    const val THROTTLED = "throttled"
    const val VARIANT_INVALID = "Variant is invalid"

    private val shirts = Product("gid://shopify/Product/1")
    private val variants = listOf(
        variant(1, shirts, "20.00", true),
        variant(2, shirts, "25.00", true),
        variant(3, Product("gid://shopify/Product/2"), "10.00", false)
    )
    private var checkoutCount = 0

    // While above zero, checkout creation answers throttled, taking one off.
    var queue = 0

    private fun variant(number: Int, product: Product, price: String, forSale: Boolean) = ProductVariant(
        "gid://shopify/ProductVariant/$number", product, BigDecimal(price), Image("https://shop.invalid/$number.png"), forSale
    )

    fun findVariants(ids: List<String>) = ids.mapNotNull { id -> variants.firstOrNull { it.id == id } }

    // A new checkout's id and subtotal for (variant id, quantity) lines.
    fun createCheckout(lines: List<Pair<String?, Int>>): Result<Pair<String, BigDecimal>> {
        if (queue > 0) {
            queue--
            return failure(THROTTLED)
        }
        if (lines.isEmpty()) return failure("No line items")
        val prices = lines.map { (id, quantity) ->
            val variant = variants.firstOrNull { it.id == id && it.availableForSale } ?: return failure(VARIANT_INVALID)
            variant.price * quantity.toBigDecimal()
        }
        return Result.success("gid://shopify/Checkout/${++checkoutCount}" to prices.reduce(BigDecimal::add))
    }

    fun discount(code: String) = if (code == "SAVE10") Result.success(10) else failure("Discount code is not valid")

    fun giftCard(code: String) = if (code == "GIFT5") Result.success(BigDecimal("5.00")) else failure("Gift card is not valid")

    private fun failure(message: String) = Result.failure<Nothing>(Exception(message))
}
