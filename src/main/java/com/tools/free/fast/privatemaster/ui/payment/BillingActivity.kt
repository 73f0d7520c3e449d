/*
 * Subscription purchase screen: on creation it builds two view models from the same app
 * repository, fills in price text for the month, year and three-day products, and registers the
 * repository's billing data source as an observer of this activity's lifecycle. Button clicks map
 * to product id strings. purchase looks each one up in the data source's details map, then starts
 * the billing flow on the data source's own coroutine scope. Both lateinit view models must be set
 * in onCreate before any click reaches purchase.
 */
package com.tools.free.fast.privatemaster.ui.payment

import android.content.ContentValues
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData

import com.android.billingclient.api.BillingFlowParams
import com.tools.free.fast.privatemaster.R
import com.tools.free.fast.mylibs.BaseActivity
import com.tools.free.fast.privatemaster.App

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.launch

import databinding.ActivityBillingBinding

import purchase.MakePurchaseViewModel

import billing.BillingActivityViewModel

class BillingActivity : BaseActivity<ActivityBillingBinding>(), View.OnClickListener {
    lateinit var makePurchaseViewModel: MakePurchaseViewModel
    lateinit var billingActivityViewModel: BillingActivityViewModel
    val purchaseInProgress = AtomicBoolean(false)

    override fun createBinding(): ActivityBillingBinding {
        return ActivityBillingBinding.inflate(layoutInflater)
    }

    /**
     * Maps the tapped view's id to a product id; a null view or any other id does nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.month_button -> purchase("month")
            R.id.year_button -> purchase("year")
            R.id.test_button -> purchase("month_3day")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.closeButton.setOnClickListener { finish() }
        binding.backButton.setOnClickListener { finish() }

        val paymentViewModelFactory =
            MakePurchaseViewModel.Factory(App.instance.appContainer.repository)
        makePurchaseViewModel = ViewModelProvider(this, paymentViewModelFactory)
            .get(MakePurchaseViewModel::class.java)

        // Each price is read once here, so the text shows whatever value it holds at creation and
        // is not refreshed later.
        val skuMonth = makePurchaseViewModel.getSkuDetails("month")
        binding.monthPrice.text = skuMonth.price.value + " /month"

        val skuYear = makePurchaseViewModel.getSkuDetails("year")
        binding.yearPrice.text = skuYear.price.value + " /year"

        val skuThreeDay = makePurchaseViewModel.getSkuDetails("month_3day")
        binding.threeDayDescription.text = "Monthly subscription for " + skuThreeDay.price.value

        val billingViewModelFactory =
            BillingActivityViewModel.Factory(App.instance.appContainer.repository)
        billingActivityViewModel = ViewModelProvider(this, billingViewModelFactory)
            .get(BillingActivityViewModel::class.java)
        // The empty observer still makes asLiveData collect the repository's state while this
        // activity is at least started.
        billingActivityViewModel.repository.state.asLiveData().observe(this) { }
        lifecycle.addObserver(billingActivityViewModel.repository.billingDataSource)
    }

    fun purchase(sku: String) {
        val billingDataSource = makePurchaseViewModel.repository.billingDataSource
        // An empty array, so the spread below passes no upgrade products.
        val upgradeSkus = arrayOf<String>()
        // Null when the id is missing from the map or its details are not loaded yet; both cases
        // fall through to the log below.
        val product = billingDataSource.skuDetailsMap[sku]?.value

        if (product != null) {
            val billingFlowParamsBuilder = BillingFlowParams.newBuilder()
            billingFlowParamsBuilder.setSkuDetails(product)
            billingDataSource.defaultScope.launch {
                billingDataSource.launchBillingFlow(this@BillingActivity, billingFlowParamsBuilder, *upgradeSkus)
            }
        } else {
            Log.e(ContentValues.TAG, "SkuDetails not found for: $sku")
        }
    }

    fun showLoading(isLoading: Boolean) {
        when (isLoading) {
            true -> {
                binding.loadingOverlay.visibility = View.VISIBLE
                binding.progressBar.show()
            }

            false -> {
                binding.loadingOverlay.visibility = View.GONE
            }
        }
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
