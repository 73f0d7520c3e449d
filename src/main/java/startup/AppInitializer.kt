package startup

import com.tools.free.fast.mylibs.BaseApp

/**
 * Hands every uncaught exception to app.handleError, then to next, or to the handler that was in
 * place before.
 */
class AppInitializer(private val app: BaseApp, next: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
    private val next = next ?: Thread.getDefaultUncaughtExceptionHandler()

    init {
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        app.handleError(throwable)
        next?.uncaughtException(thread, throwable)
    }
}
