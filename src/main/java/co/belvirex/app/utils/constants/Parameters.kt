/*
 * Holds string keys shared between the code that stores a value under a key and the code that
 * reads it back. Both sides must use the same constant for a lookup to succeed.
 */
package co.belvirex.app.utils.constants

object Parameters {

    /**
     * Values mix snake_case and camelCase text. Only the string value matters for lookups, so
     * renaming a constant is harmless, but changing its text breaks any reader still using the old
     * key.
     */
    const val URL = "url"
    const val VARIANT_ID = "variant_id"
    const val PRODUCT_ID = "product_id"
    const val PRODUCT_HANDLE = "product_handle"
    const val PRODUCT_DESCRIPTION = "productDescription"
    const val COLLECTION_ID = "collection_id"
    const val MULTI_BLOCK_NAME = "multiBlockName"
    /**
     * This key is separate from COLLECTION_ID, so a value stored under one key is not found under
     * the other.
     */
    const val COLLECTION_SHOPIFY_ID = "collection_shopify_id"
    const val VIDEO_URL = "videoUrl"
    const val TITLE = "title"
    const val SHOW_PAGE_TITLE = "showPageTitle"
    const val YOUTUBE_VIDEO_ID = "youtubeVideoId"
    const val COLLECTION_HANDLE = "collectionHandle"
    const val IS_FROM_PLUS_SIZE_COLLECTION = "isFromPlusSizeCollection"
    const val COLLECTION = "collection"
    const val IS_APP_RELOADING_CURRENCY_CHANGED = "isAppReloadingCurrencyChanged"
    const val IS_SIGN_UP = "isSignUp"
    const val SHOULD_ANIMATE = "should_animate"
    const val EMAIL = "email"
    const val SUBSCRIPTION = "subscription"
    const val SUBSCRIPTION_ID = "subscription_id"
    const val PAYMENT_TYPE = "paymentType"
    const val SHIPPING_RATES = "shipping_rates"
    const val CART_ITEM = "cartItem"
    const val SHOW_CART = "showCart"
    const val ADDRESS_ID = "address_id"
    const val HEADERS = "headers"
    const val SHOW_EXIT_PREVIEW = "show_exit_preview"
    const val PROVINCES = "provinces"
    const val PRODUCT = "product"
    const val PHOTO_SEARCH_DATA = "photoSearchData"
    const val HINT = "hint"
    const val PRODUCT_WITH_REVIEWS = "product_with_reviews"
    const val PRODUCT_REVIEW = "product_review"
    const val SCANNED_CODE = "scannedCode"
    const val NAVIGATION_ITEM = "navigationItem"
    const val REVIEWS_ITEM_LAYOUT = "reviewsItemLayout"
}
