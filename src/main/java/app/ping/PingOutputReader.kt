/*
 * Reads a ping process's output line by line until the stream ends. From the summary line it
 * stores the whole-millisecond average in the server's delay and reports that server through
 * onDelay. In debug mode it also collects every line into a transcript. Afterwards it closes both
 * the stream and the reader.
 */
package app.ping

import android.text.TextUtils
import com.tools.free.fast.privatemaster.ui.server.ConnServerEntity
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class PingOutputReader(
    private val source: PingStream,
    private val onDelay: ((ConnServerEntity) -> Unit)?
) {
    fun run() {
        val transcript = if (source.debug) StringBuffer().apply {
            append("StreamReader ")
            append(source.label)
            append("::\n")
        } else null
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(InputStreamReader(source.stream))
            do {
                val line = reader.readLine() ?: break
                // Summary line: takes the whole milliseconds of the average value
                if (line.contains("avg")) {
                    // For "rtt min/avg/max/mdev = 12.345/23.456/34.5/1.2 ms", the first "/" at or
                    // after index 20 follows 12.345, so the slice up to the next "." is "23".
                    val marker = line.indexOf("/", 20)
                    val endMarker = line.indexOf(".", marker)
                    val avgStr = line.substring(marker + 1, endMarker)
                    // A non-numeric slice leaves delay unset and skips the callback.
                    if (TextUtils.isDigitsOnly(avgStr)) {
                        source.server.delay = avgStr.toInt()
                        onDelay?.invoke(source.server)
                    }
                }
                transcript?.append(line)?.append("\n")
            } while (true)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                source.stream?.close()
                reader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
