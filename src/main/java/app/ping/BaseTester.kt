package app.ping

/** Base of the classes that test servers. */
open class BaseTester
