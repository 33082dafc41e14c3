package org.lorvenor

import io.ktor.client.HttpClient
import io.ktor.client.engine.java.Java
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocketSession
import io.ktor.websocket.Frame
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * The program's websocket connection to the peer that remote-controls it: the frames the peer sends,
 * and a channel of text to send, which [WebSocketRelay] carries to the socket.
 */
class ChatClient(val socket: DefaultClientWebSocketSession) {
    /** Text waiting to go out on the socket. */
    val channel = Channel<String>(Channel.UNLIMITED)

    fun receiver(): ReceiveChannel<Frame> = socket.incoming

    fun sender(): SendChannel<String> = channel

    /** The connection whose channel [ChannelSender] fills: this one. */
    val connection: ChatClient get() = this

    /** Runs the remote control until the peer closes: commands go to [ClientFrameHandler], replies out through the relay. */
    suspend fun run(handlers: List<ScriptHandler>, config: TaskInput) = coroutineScope {
        val relay = launch { WebSocketRelay(this@ChatClient, socket).relay() }
        try {
            ClientFrameHandler(this@ChatClient, handlers, config).run()
        } finally {
            relay.cancel()
        }
    }

    companion object {
        /** The setting that names the peer's websocket address. */
        const val ADDRESS_SETTING = "lorvenor.remote"

        fun hub(owner: ChatClient): ChatClient = owner

        suspend fun connect(url: String): ChatClient =
            ChatClient(HttpClient(Java) { install(WebSockets) }.webSocketSession(url))
    }
}

/** 003's name for the connection that owns the outgoing channel. */
typealias CoroutineRunner = ChatClient
