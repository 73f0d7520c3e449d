package app.ads.callback

/** Receives one load's result and then the events of the ad it was given. */
abstract class AdCallback {
    /** Set once an ad has been handed to loaded(); ads that arrive later are cached instead. */
    var done = false

    /** Set for an ad exchange callback, whose ads are only cached. */
    var isAdx = false

    open fun loaded(ad: AdHolder?) {}

    open fun error(reason: String) {}

    /** The ad went away without being seen. */
    open fun dismiss() {}

    /** The ad was clicked. */
    open fun load() {}

    open fun show() {}

    open fun close() {}

    open fun click() {}
}
