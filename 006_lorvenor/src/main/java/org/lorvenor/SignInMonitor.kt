package org.lorvenor

import java.net.URLClassLoader

/** The sign-in heartbeat of a script session: its status reports go to the session's log. */
class SignInMonitor(config: ClientContext, credentials: AccountInfo?, classLoader: URLClassLoader?) :
    SessionMonitor(config, credentials, classLoader) {
    override fun reportStatus(message: String) {
        if (config.logger.isEnabled(LogLevel.INFO)) config.logger.log(LogLevel.INFO, message)
    }
}

/** Whether the context's script is paused (the heartbeat stops once it is). */
val ClientContext.isPaused: Boolean get() = paused().paused

fun ClientContext.setPaused(paused: Boolean) = pause(paused)
