package org.lorvenor

/**
 * The one logger: the leveled calls of the plugin side and the one-argument calls of the
 * script hosts. Each line goes to [sink].
 */
open class Logger(private val sink: (String) -> Unit = ::println) {
    fun isEnabled(level: LogLevel): Boolean = true

    fun isReady(level: LogLevel): Boolean = isEnabled(level)

    fun log(level: LogLevel, message: String) = sink("[$level] $message")

    fun log(message: String) = log(LogLevel.INFO, message)

    fun write(message: String) = log(LogLevel.INFO, message)
}

object LogManager {
    @JvmStatic
    var default = Logger()

    @JvmStatic
    fun logger(): Logger = default

    @JvmStatic
    fun current(): Logger = default
}

typealias Logging = LogManager
