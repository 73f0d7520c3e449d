package app.ads.admob

import app.ads.callback.AdHolder
import app.ads.model.AdIdConfig
import com.google.android.gms.ads.AdView

/** An AdMob banner: viewHandler runs when it has loaded, failHandler with the message when it fails. */
class AdLoaderBase(pos: String, config: AdIdConfig) : AdHolder(pos, config) {
    var adView: AdView? = null

    var viewHandler: (() -> Unit)? = null

    var failHandler: ((String) -> Unit)? = null

    val adListener = HolderAdListener(this) { failHandler?.invoke(it) }.apply { onLoaded = { viewHandler?.invoke() } }
}
