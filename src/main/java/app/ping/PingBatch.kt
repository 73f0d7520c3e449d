/*
 * Pings a server list in batches of 18, launching one PingLoop per server on the IO dispatcher
 * inside the caller's scope, then passes the same list object to onBatchDone. Each batch gets 500
 * ms before isComplete is checked on its servers; if any is still pending, the batch waits out the
 * rest of timeoutSec before the next batch starts.
 */
package app.ping

import com.tools.free.fast.privatemaster.ui.server.ConnServerEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.ceil
import kotlin.math.min

class PingBatch(
    private val servers: ArrayList<ConnServerEntity>,
    private val timeoutSec: Int,
    private val onBatchDone: (ArrayList<ConnServerEntity>) -> Unit,
    private val onEach: ((ConnServerEntity) -> Unit)?
) {
    suspend fun run(scope: CoroutineScope) {
        val total = servers.size
        // Ceiling division: 40 servers give 3 batches of 18, 18 and 4.
        val batchCount = ceil(total.toDouble() / 18.0).toInt()
        val deferredList = mutableListOf<Job>()
        for (i in 0 until batchCount) {
            val start = i * 18
            val end = min(total, start + 18)
            // A view backed by servers, so the isComplete check reads the same entities the jobs
            // update.
            val subList = servers.subList(start, end)
            for (server in subList) {
                val job = scope.launch(Dispatchers.IO) {
                    PingLoop(server, timeoutSec, onEach).run()
                }
                deferredList.add(job)
            }
            delay(500)
            val allDone = subList.all { it.isComplete }
            if (!allDone) {
                // Waits out the rest of timeoutSec, then cancels every job launched so far,
                // including earlier batches, and waits until they have ended.
                delay(1000L * timeoutSec - 500L)
                deferredList.forEach { it.cancelAndJoin() }
            }
        }
        // Runs after the last batch, with each server's delay as its reader left it.
        onBatchDone(servers)
    }
}
