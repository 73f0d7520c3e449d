// Stand-in for Google Play Billing (a billing service, not rebuilt). It serves the subscriptions priced
// in the system property "billing.prices" ("sku=price;sku=price"), answers every billing flow with
// USER_CANCELED, so nothing is ever bought through it, and reports as owned only the skus that a test
// itself puts in testPurchases. Answers come on the main looper.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

class BillingResult(val responseCode: Int, val debugMessage: String = "")

class SkuDetails(val sku: String, val type: String, val price: String)

class Purchase(val skus: List<String>, val purchaseState: Int) {
    object PurchaseState {
        const val PURCHASED = 1
    }
}

class SkuDetailsParams private constructor(val skus: List<String>, val type: String) {
    class Builder {
        private var skus = listOf<String>()
        private var type = BillingClient.SkuType.SUBS

        fun setSkusList(list: List<String>) = apply { skus = list }

        fun setType(skuType: String) = apply { type = skuType }

        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails?) {
    class Builder {
        private var skuDetails: SkuDetails? = null

        fun setSkuDetails(details: SkuDetails) = apply { skuDetails = details }

        fun build() = BillingFlowParams(skuDetails)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(result: BillingResult)

    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?)
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(result: BillingResult, details: List<SkuDetails>?)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(result: BillingResult, purchases: List<Purchase>)
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    private val handler = Handler(Looper.getMainLooper())
    private val ok = BillingResult(BillingResponseCode.OK)

    fun startConnection(stateListener: BillingClientStateListener) {
        handler.post { stateListener.onBillingSetupFinished(ok) }
    }

    /**
     * Unlike Play Billing, prices come only from the billing.prices property, and any sku without
     * a price there is left out of the answer.
     */
    fun querySkuDetailsAsync(params: SkuDetailsParams, responseListener: SkuDetailsResponseListener) {
        val prices = System.getProperty("billing.prices", "").split(";").map { it.split("=", limit = 2) }
            .filter { it.size == 2 }.associate { it[0].trim() to it[1].trim() }
        val details = params.skus.mapNotNull { sku -> prices[sku]?.let { SkuDetails(sku, params.type, it) } }
        handler.post { responseListener.onSkuDetailsResponse(ok, details) }
    }

    /**
     * skuType is ignored: every sku in testPurchases is reported as purchased, whereas Play
     * Billing returns the user's purchases of the given type.
     */
    fun queryPurchasesAsync(skuType: String, responseListener: PurchasesResponseListener) {
        val owned = testPurchases.map { Purchase(listOf(it), Purchase.PurchaseState.PURCHASED) }
        handler.post { responseListener.onQueryPurchasesResponse(ok, owned) }
    }

    /**
     * Unlike Play Billing, which opens the purchase screen, no flow is shown: the listener always
     * gets USER_CANCELED with no purchases, while the call itself returns OK.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        Log.i("BillingClient", "Billing flow for ${params.skuDetails?.sku}: not paid")
        handler.post { listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED, "Not paid"), null) }
        return ok
    }

    class Builder(context: Context) {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(purchasesUpdatedListener: PurchasesUpdatedListener) = apply { listener = purchasesUpdatedListener }

        fun enablePendingPurchases() = this

        fun build() = BillingClient(listener ?: PurchasesUpdatedListener { _, _ -> })
    }

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
    }

    companion object {
        /** Skus owned in this process: only a test's own call puts one here. */
        @JvmField
        val testPurchases = mutableSetOf<String>()

        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)
    }
}
