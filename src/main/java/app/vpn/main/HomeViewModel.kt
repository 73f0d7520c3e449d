/*
 * Gives the home fragment a fixed text as LiveData; the value never changes.
 */
package app.vpn.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class HomeViewModel : ViewModel() {
    val liveText: LiveData<String> = MutableLiveData("This is home Fragment")
}
