// Stand-in for Google Play Billing's Purchase (see BillingClient.kt), read from the purchase's JSON as the
// store sends it.
package com.android.billingclient.api

import org.json.JSONObject

class Purchase(val originalJson: String, val signature: String) {
    private val json = JSONObject(originalJson)

    val sku: String get() = json.getString("productId")
    val purchaseToken: String get() = json.getString("purchaseToken")
    val purchaseState: Int get() = if (json.optInt("purchaseState") == 4) PurchaseState.PENDING else PurchaseState.PURCHASED

    /**
     * Stub acknowledging flips this in place; a real Purchase never changes once read.
     */
    internal var acknowledged = json.optBoolean("acknowledged")
    val isAcknowledged: Boolean get() = acknowledged

    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }

    class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>?)
}
