/*
 * Groups integer codes, each distinct and between 1050 and 1063, together with the platform's
 * successful activity result value.
 */
package co.belvirex.app.utils.constants

import androidx.appcompat.app.AppCompatActivity

object IntentConstants {
    const val NEXT_ACTION_CHALLENGE = 1063
    const val ADD_CREDIT_CARD = 1050
    const val ADD_NOTES = 1051
    const val ADD_SHIPPING_ADDRESS = 1052
    const val ADD_BILLING_ADDRESS = 1053
    const val FINISH_WEB_CHECKOUT = 1054
    const val PROCESSING_CHECKOUT = 1055
    const val BARCODE_SCANNER = 1056
    const val COLLECTION_SCREEN = 1057
    const val SCAN_CREDIT_CARD = 1058
    const val SUBSCRIPTION_DETAILS = 1059
    const val ADDRESSES_SCREEN = 1061
    const val ADDRESS_DETAILS = 1062

    /**
     * Mirrors the platform constant so callers can compare result codes through this object alone.
     */
    const val RESULT_OK = AppCompatActivity.RESULT_OK
}
