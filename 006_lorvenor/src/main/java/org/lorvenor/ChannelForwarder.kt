package org.lorvenor

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.websocket.send

// Receives strings from the registry's channel and sends each one to the output.
internal class ChannelForwarder(
    private val hub: ThreadRegistry,
    private val output: DefaultClientWebSocketSession
) {
    suspend fun run() {
        while (true) {
            val payload = hub.channel.receive()
            output.send(payload)
        }
    }
}
