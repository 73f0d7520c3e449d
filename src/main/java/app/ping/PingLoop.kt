package app.ping

import com.tools.free.fast.privatemaster.ui.server.ConnServerEntity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PingLoop(
    private val server: ConnServerEntity,
    private val pingCount: Int,
    private val onResult: ((ConnServerEntity) -> Unit)?
) {
    suspend fun run() {
        val host = server.host
        // Hosts without a dot return without pinging or calling onResult.
        if (!host.contains(".")) return

        val process = Runtime.getRuntime().exec("ping -c $pingCount -W 1000 -i 0.2 $host") ?: return
        val stream = PingStream(process.inputStream, "OUTPUT:$host", server)
        val onDelay: (ConnServerEntity) -> Unit = { finished ->
            onResult?.invoke(finished)
        }

        val reader = GlobalScope.launch {
            PingOutputReader(stream, onDelay).run()
        }

        // Waits until ping exits or roughly the expected run time has passed
        var elapsed = 0
        val maxWait = pingCount * 1000
        try {
            while (elapsed < maxWait) {
                try {
                    // exitValue throws while ping still runs; a nonzero exit keeps polling until
                    // maxWait.
                    if (process.exitValue() == 0) break
                } catch (_: IllegalThreadStateException) {
                }
                // Adds 50 per 30 ms sleep, so a pingCount of 5 stops waiting after about 3 s.
                elapsed += 50
                delay(30)
            }
        } finally {
            // A ping still waiting for an answer, past maxWait or cancelled, is stopped, and the
            // reader is waited for so the server's delay is written before run returns.
            if (process.isAlive) process.destroy()
            withContext(NonCancellable) { reader.join() }
        }
    }
}
