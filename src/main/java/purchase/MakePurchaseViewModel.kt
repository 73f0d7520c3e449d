package purchase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tools.free.fast.privatemaster.payment.TrivialDriveRepository

class MakePurchaseViewModel(val repository: TrivialDriveRepository) : ViewModel() {
    /** What the screen shows of a sku. */
    class SkuDetails(val price: LiveData<String>)

    /** The sku's price as the store last gave it, or "" when it has not. */
    fun getSkuDetails(sku: String) =
        SkuDetails(MutableLiveData(repository.billingDataSource.skuDetailsMap[sku]?.value?.price ?: ""))

    class Factory(private val repository: TrivialDriveRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = MakePurchaseViewModel(repository) as T
    }
}
