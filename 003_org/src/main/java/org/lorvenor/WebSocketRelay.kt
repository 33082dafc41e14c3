package org.lorvenor

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.websocket.send

/** Forwards strings from [owner]'s channel to the open WebSocket session. */
class WebSocketRelay(
    private val owner: CoroutineRunner,
    private val session: DefaultClientWebSocketSession,
) {
    suspend fun relay() {
        while (true) {
            val message = owner.channel.receive()
            session.send(message)
        }
    }
}
