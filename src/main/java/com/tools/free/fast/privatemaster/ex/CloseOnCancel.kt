/*
 * Cancellation callback that closes the closeable and ignores the throwable.
 */
package com.tools.free.fast.privatemaster.ex

import java.io.Closeable

class CloseOnCancel(private val closeable: Closeable?) : (Throwable?) -> Unit {

    override fun invoke(e: Throwable?) {
        closeable?.close()
    }

}
