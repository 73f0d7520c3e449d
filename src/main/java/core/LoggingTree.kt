package core

import timber.log.Timber

/** Sends Timber's logs to logcat, tagged with the calling class. */
class LoggingTree : Timber.DebugTree()
