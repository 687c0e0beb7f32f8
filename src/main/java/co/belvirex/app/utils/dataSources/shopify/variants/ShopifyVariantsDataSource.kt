package co.belvirex.app.utils.dataSources.shopify.variants

import co.belvirex.stubs.StorefrontServer
import com.shopify.buy3.Storefront

object ShopifyVariantsDataSource {

    fun findVariantsById(ids: List<String>, success: (List<Storefront.ProductVariant>) -> Unit) {
        success(StorefrontServer.findVariants(ids))
    }
}
