/*
 * Exposes one fixed slideshow text as LiveData, set once at construction.
 */
package pages

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SlideshowViewModel : ViewModel() {
    val text: LiveData<String> = MutableLiveData("This is slideshow Fragment")
}
