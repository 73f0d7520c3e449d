/*
 * Exposes one fixed gallery text, typed only as LiveData, so observers get this single value.
 */
package gallerymodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class GalleryViewModel : ViewModel() {
    val liveText: LiveData<String> = MutableLiveData("This is gallery Fragment")
}
