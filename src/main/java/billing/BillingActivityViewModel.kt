/*
 * Gives the billing screen a view model that holds the shared TrivialDriveRepository. The Factory
 * is needed because the view model takes a constructor argument.
 */
package billing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tools.free.fast.privatemaster.payment.TrivialDriveRepository

class BillingActivityViewModel(val repository: TrivialDriveRepository) : ViewModel() {
    class Factory(private val repository: TrivialDriveRepository) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked: whatever modelClass is requested, a BillingActivityViewModel
         * comes back.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = BillingActivityViewModel(repository) as T
    }
}
