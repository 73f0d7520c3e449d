/*
 * Wraps an AdCallback as a function that reports a click when invoked.
 */
package app.ads

import app.ads.callback.AdCallback

class ClickRelay(val listener: AdCallback) : () -> Unit {
    override fun invoke() { listener.click() }
}
