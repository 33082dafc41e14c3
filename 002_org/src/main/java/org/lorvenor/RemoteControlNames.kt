package org.lorvenor

import androidx.compose.ui.window.WindowState
import com.github.cliftonlabs.json_simple.JsonObject

/*
 * The remote control's pieces under the names that FrameDispatchLoop, ChannelSendLambda, SendMessageLambda
 * and ChannelForwarder use for them.
 */

/** A remote-control session: its connection's frames in and text out are [ChatClient]'s. */
class SessionContext(val client: ChatClient) {
    val connection = Connection(client)

    class Connection(client: ChatClient) {
        val incoming = client.receiver()
        val outgoing = client.sender()
    }
}

/** A request handler, answered by its name. */
typealias MessageHandler = ScriptHandler

val ScriptHandler.key: String get() = name

/** Runs the handler on a request's body; its reply or coded error as a [HandlerOutcome]. */
fun ScriptHandler.handleRequest(settings: ClientSettings, node: JsonObject?): HandlerOutcome =
    when (val command = createResult(settings, node)) {
        is ReplyResult -> HandlerOutcome.Reply(command.payload)
        is ErrorResult -> HandlerOutcome.Failure(command.payload)
    }

/** A handler's reply ([ReplyResult]) or error ([ErrorResult]) as [FrameDispatchLoop] reads it. */
sealed class HandlerOutcome {
    class Reply(val frame: Any?) : HandlerOutcome()
    class Failure(val error: Any?) : HandlerOutcome()
}

typealias HandlerException = CodedException

val CodedException.reason: String get() = detail

typealias ErrorFrame = ItemEntry

/** A request: a [Message] (handler name, request id, body). */
typealias IncomingRequest = Message

fun Message.Companion.fromNode(node: JsonObject): Message = fromEntry(node)

val Message.key: String? get() = target
val Message.requestId: Any? get() = source
val Message.args: Any? get() = entry?.let { if (it is Map<*, *>) JsonObject(@Suppress("UNCHECKED_CAST") (it as Map<String, *>)) else it }

/** A reply: a [MessagePacket]. */
fun OutgoingMessage(requestId: Any?, result: Any?, error: Any?) = MessagePacket(requestId, result, error)

/** The main window: the window [WindowSizeHolder] keeps the state of. */
object AppWindow {
    val mainWindow: WindowState get() = WindowSizeHolder.windowState
}

/** The text to send and its session, the service hub and the chat client, as the senders name them. */
typealias SendRequest = TextSource
typealias ServiceHub = ChatClient
typealias ThreadRegistry = ChatClient

fun TextSource.payload(): String = text
fun TextSource.text(): String = text
val ChatClient.session: ChatClient get() = this
fun ChatClient.channel() = channel
fun ChatClient.chatClient(): ChatClient = this
fun ChatClient.outgoingChannel() = channel
