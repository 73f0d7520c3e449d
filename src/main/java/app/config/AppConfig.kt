package app.config

/**
 * App-wide switches. isVip follows the owned subscriptions (set by TrivialDriveRepository); the
 * others keep their defaults unless set.
 */
object AppConfig {
    /** Holds isEnabled, the no-ads mode: the splash then leaves after 3 s without loading ads. */
    val settings = Settings()

    var isVip = false

    var autoConnect = false

    var resumeDisabled = false

    fun instance() = this

    fun isAutoConnect() = autoConnect

    fun isResumeDisabled() = resumeDisabled

    class Settings {
        var isEnabled = false
    }
}
