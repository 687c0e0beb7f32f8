/*
 * Supplies the string resource id for the add-to-cart button label.
 */
package co.belvirex.app.utils.repositories.shopifystore

import co.belvirex.app.R

interface ShopifyStoreRepositoryInterface {
    val addToCartRes: Int
}

object ShopifyStoreRepository : ShopifyStoreRepositoryInterface {
    override val addToCartRes = R.string.add_to_bag
}
