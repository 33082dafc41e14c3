/*
 * Sets the request, connect and socket timeouts of a Ktor HttpTimeout configuration to one fixed
 * 20000 ms.
 */
package org.lorvenor

import io.ktor.client.plugins.HttpTimeout.HttpTimeoutCapabilityConfiguration

object HttpTimeoutConfigurer : (HttpTimeoutCapabilityConfiguration) -> Unit {
    fun applyTimeouts(config: HttpTimeoutCapabilityConfiguration) {
        config.requestTimeoutMillis = 20000L
        config.connectTimeoutMillis = 20000L
        config.socketTimeoutMillis = 20000L
    }

    /**
     * Forwards to applyTimeouts, so the object itself can be passed wherever a configuration
     * lambda is expected.
     */
    override fun invoke(config: HttpTimeoutCapabilityConfiguration) {
        applyTimeouts(config)
    }
}
