/*
 * Converts between full variant gids and their trailing numeric part.
 */
package co.belvirex.app.utils.helpers

import com.shopify.buy3.Storefront

object RawIdHelper {
    private const val VARIANT_ID_PREFIX = "gid://shopify/ProductVariant/"

    fun rawId(variant: Storefront.ProductVariant?) = variant?.id.orEmpty().substringAfterLast('/')

    fun toVariantId(rawId: Long) = VARIANT_ID_PREFIX + rawId
}
