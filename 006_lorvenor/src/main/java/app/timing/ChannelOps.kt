package app.timing

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.websocket.send

/** 006's names for Ktor's websocket session and its text send (CONCEPTS list c). */
typealias ChannelWrapper = DefaultClientWebSocketSession
typealias SendTarget = DefaultClientWebSocketSession

object ChannelOps {
    suspend fun send(target: SendTarget, text: String) = target.send(text)
}
