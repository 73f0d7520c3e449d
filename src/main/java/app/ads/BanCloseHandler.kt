package app.ads

import app.ads.base.AdRequestTracker
import app.ads.callback.AdHolder

/** Runs with the message when a load fails: the position is freed and no ad is handed on. */
class BanCloseHandler(
    private val pos: String,
    private val adCallback: (AdHolder?, String) -> Unit
) : (String) -> Unit {
    override fun invoke(message: String) {
        AdRequestTracker.finish(pos)
        adCallback(null, message)
    }
}
