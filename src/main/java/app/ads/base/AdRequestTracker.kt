package app.ads.base

/** Positions with a load in flight, so that loadAd does not request one twice. */
object AdRequestTracker {
    /** Position -> the time its request started. */
    val requests = HashMap<String, Long>()

    @Synchronized
    fun track(pos: String) {
        requests[pos] = System.currentTimeMillis()
    }

    /** A finished load, loaded or failed, frees its position. */
    @Synchronized
    fun finish(pos: String) {
        requests.remove(pos)
    }
}
