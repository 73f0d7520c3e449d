package app.ping

import com.tools.free.fast.privatemaster.ui.server.ConnServerEntity
import java.io.InputStream

/** The output of one ping of server; label names it in debug output. */
class PingStream(val stream: InputStream, val label: String, val server: ConnServerEntity) {
    /** When set, the reader also collects the whole output. */
    var debug = false
}
