/*
 * Gives a variant's transformed image URL, or null when it has no image.
 */
package co.belvirex.app.utils.extensions.shopify

import com.shopify.buy3.Storefront

fun Storefront.ProductVariant.getTransformedImage(): String? = image?.transformedSrc
