package com.tools.free.fast.privatemaster.payment

import app.config.AppConfig
import com.tools.free.fast.privatemaster.payment.billing.BillingDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import storage.LocalStore

/**
 * Keeps VIP (AppConfig.isVip) in step with the owned subscriptions: the saved state first, then
 * each answer of the store, which is saved in turn.
 */
class TrivialDriveRepository(
    val billingDataSource: BillingDataSource,
    private val localStore: LocalStore,
    scope: CoroutineScope
) {
    private val vip = MutableStateFlow(AppConfig.isVip)

    /** Whether the user is VIP. */
    val state: StateFlow<Boolean> = vip

    init {
        scope.launch {
            val saved = localStore.isVip()
            if (billingDataSource.ownedSkus.value == null) setVip(saved)
            billingDataSource.ownedSkus.filterNotNull().collect { owned ->
                val isVip = SUB_SKUS.any { it in owned }
                setVip(isVip)
                localStore.setVip(isVip)
            }
        }
    }

    private fun setVip(isVip: Boolean) {
        AppConfig.isVip = isVip
        vip.value = isVip
    }

    companion object {
        val SUB_SKUS = arrayOf("month", "year", "month_3day")
        val INAPP_SKUS = arrayOf<String>()
        val SKUS = SUB_SKUS + INAPP_SKUS
    }
}
