/*
 * Cart line holding a product, its variant and a mutable quantity.
 */
package co.belvirex.app.models.cart

import com.shopify.buy3.Storefront

class CartItem(val product: Storefront.Product?, val variant: Storefront.ProductVariant?, var count: Int) {

    /**
     * This overloads equals rather than overriding it. A null stored variant matches only a null
     * variantId.
     */
    fun equals(product: Storefront.Product, variantId: String?) =
        this.product?.id == product.id && variant?.id == variantId
}
