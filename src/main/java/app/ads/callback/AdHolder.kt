package app.ads.callback

import app.ads.model.AdIdConfig

/**
 * A loaded ad of position pos from the ad unit base. Its handlers are the events of AdCallback:
 * onDismiss (went away unseen), onLoad (clicked), onShow (shown) and onClose (closed by the user).
 */
open class AdHolder(val pos: String, val base: AdIdConfig) {
    var onDismiss: (() -> Unit)? = null
    var onLoad: (() -> Unit)? = null
    var onShow: (() -> Unit)? = null
    var onClose: (() -> Unit)? = null

    fun bindDismissHandler(handler: () -> Unit) {
        onDismiss = handler
    }

    fun bindLoadHandler(handler: () -> Unit) {
        onLoad = handler
    }

    fun bindShowHandler(handler: () -> Unit) {
        onShow = handler
    }

    fun bindCloseHandler(handler: () -> Unit) {
        onClose = handler
    }
}
