/*
 * Resumes a suspended coroutine with a callback's Boolean result. ConnectTimeoutTask passes one to
 * pingServers. Resuming a continuation that has already been resumed throws.
 */
package app.vpn.main

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/** Resumes cont with the result. */
class ServerListCallback(private val cont: CancellableContinuation<Boolean>) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        cont.resume(result)
    }
}
