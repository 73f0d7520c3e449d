package app.ads

import app.ads.callback.AdCallback

/**
 * Function object that forwards each invocation to the listener's dismiss().
 */
class BanLoadHandler(val listener: AdCallback) : () -> Unit {
    override fun invoke() { listener.dismiss() }
}
