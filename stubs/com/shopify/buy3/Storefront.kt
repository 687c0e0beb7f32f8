// Stand-in for the Shopify Buy SDK's Storefront models, which no registry here serves.
package com.shopify.buy3

import java.math.BigDecimal

class Storefront {
    class Product(val id: String)

    class ProductVariant(
        val id: String,
        val product: Product,
        val price: BigDecimal,
        val image: Image?,
        val availableForSale: Boolean
    )

    class Image(val transformedSrc: String)
}
