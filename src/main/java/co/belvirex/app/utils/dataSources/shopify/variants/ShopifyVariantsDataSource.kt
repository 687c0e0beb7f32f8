/*
 * Looks up product variants by id and passes them to success synchronously, before this call
 * returns; ids with no match are dropped from the list.
 */
package co.belvirex.app.utils.dataSources.shopify.variants

import co.belvirex.stubs.StorefrontServer
import com.shopify.buy3.Storefront

object ShopifyVariantsDataSource {

    // The stand-in shop in memory never fails.
    fun findVariantsById(ids: List<String>, success: (List<Storefront.ProductVariant>) -> Unit, failure: ((Throwable) -> Unit)?) {
        success(StorefrontServer.findVariants(ids))
    }
}
