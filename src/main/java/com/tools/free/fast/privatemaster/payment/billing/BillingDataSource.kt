/*
 * Wraps one Play Billing client. The constructor starts the connection. A successful setup fills
 * skuDetailsMap with product details and ownedSkus with the purchased subscription skus, and later
 * purchase updates or screen resumes query the purchases again. TrivialDriveRepository reads
 * ownedSkus, where null means the store has not answered yet rather than that nothing is owned.
 * getInstance keeps one instance per Application.
 */
package com.tools.free.fast.privatemaster.payment.billing

import android.app.Activity
import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

/**
 * The Play Billing client: details of the known skus, the skus owned (null until the store has
 * answered), and the billing flow. A screen that registers it as a lifecycle observer has the owned
 * skus queried again each time it resumes.
 */
class BillingDataSource private constructor(
    private val application: Application,
    val defaultScope: CoroutineScope,
    skus: Array<String>,
    private val inappSkus: Array<String>,
    private val subSkus: Array<String>
) : DefaultLifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * The client reports purchases to this object's onPurchasesUpdated.
     */
    private val billingClient = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build()

    /**
     * Holds one flow per known sku, each starting null. Details that arrive for skus not in this
     * array find no entry and are dropped.
     */
    val skuDetailsMap: Map<String, MutableStateFlow<SkuDetails?>> = skus.associateWith { MutableStateFlow(null) }

    val ownedSkus = MutableStateFlow<Set<String>?>(null)

    init {
        billingClient.startConnection(this)
    }

    override fun onBillingSetupFinished(result: BillingResult) {
        // On a failed setup no query runs, and ownedSkus stays null.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) return
        querySkuDetails(BillingClient.SkuType.INAPP, inappSkus)
        querySkuDetails(BillingClient.SkuType.SUBS, subSkus)
        refreshPurchases()
    }

    override fun onBillingServiceDisconnected() {
    }

    private fun querySkuDetails(type: String, skus: Array<String>) {
        // An empty array, such as INAPP_SKUS in TrivialDriveRepository, sends no query.
        if (skus.isEmpty()) return
        val params = SkuDetailsParams.newBuilder().setType(type).setSkusList(skus.toList()).build()
        // The result code is not checked; a null details list changes nothing.
        billingClient.querySkuDetailsAsync(params) { _, details ->
            details?.forEach { skuDetailsMap[it.sku]?.value = it }
        }
    }

    private fun refreshPurchases() {
        // Only subscriptions are queried, so in-app products never enter ownedSkus.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { result, purchases ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                // Pending purchases are left out. For example, one purchased "month" and one
                // pending "year" give {"month"}. A failed query keeps the previous value.
                ownedSkus.value = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                    .flatMap { it.skus }.toSet()
            }
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        // The purchases passed in are not read; instead, the whole owned set is queried afresh. A
        // cancelled or failed update changes nothing.
        if (result.responseCode == BillingClient.BillingResponseCode.OK) refreshPurchases()
    }

    override fun onResume(owner: LifecycleOwner) = refreshPurchases()

    /** Opens the store's purchase screen for the sku in builder; upgrading an owned sku is not offered. */
    suspend fun launchBillingFlow(activity: Activity, builder: BillingFlowParams.Builder, vararg upgradeSkus: String) {
        // The billing flow is launched on the main thread, so the call switches to it.
        withContext(Dispatchers.Main) { billingClient.launchBillingFlow(activity, builder.build()) }
    }

    companion object {
        private var instance: BillingDataSource? = null

        /** The one data source of this application. */
        fun getInstance(
            application: Application, scope: CoroutineScope, skus: Array<String>, inappSkus: Array<String>, subSkus: Array<String>
        ) = synchronized(this) {
            // A new instance is built only when none exists or the existing one belongs to another
            // Application. While an instance is reused, the scope and sku arrays of later calls
            // are ignored.
            instance?.takeIf { it.application === application }
                ?: BillingDataSource(application, scope, skus, inappSkus, subSkus).also { instance = it }
        }
    }
}
