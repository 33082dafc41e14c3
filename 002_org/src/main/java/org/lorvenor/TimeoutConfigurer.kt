/*
 * Configures a Ktor per-request timeout block and can be passed directly as the configuration
 * lambda, because invoke forwards to applyTimeouts.
 */
package org.lorvenor

import io.ktor.client.plugins.HttpTimeout.HttpTimeoutCapabilityConfiguration

object TimeoutConfigurer : (HttpTimeoutCapabilityConfiguration) -> Unit {

    override fun invoke(configuration: HttpTimeoutCapabilityConfiguration) {
        applyTimeouts(configuration)
    }

    fun applyTimeouts(configuration: HttpTimeoutCapabilityConfiguration) {
        configuration.apply {
            // Request, connect and socket timeouts all become 20 seconds (20,000 ms).
            requestTimeoutMillis = 20_000L
            connectTimeoutMillis = 20_000L
            socketTimeoutMillis = 20_000L
        }
    }
}
