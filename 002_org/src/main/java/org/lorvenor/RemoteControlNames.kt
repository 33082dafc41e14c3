package org.lorvenor

import androidx.compose.ui.window.WindowState
import codec.ConfigNode
import com.github.cliftonlabs.json_simple.JsonObject

/*
 * The remote control's pieces under the names of the other parts' copies (002 FrameDispatchLoop, 004
 * ChannelSendLambda, 006 SendMessageLambda and ChannelForwarder; CONCEPTS §8): each is 001's piece.
 */

/** 002's session: its connection's frames in and text out are [ChatClient]'s. */
class SessionContext(val client: ChatClient) {
    val connection = Connection(client)

    class Connection(client: ChatClient) {
        val incoming = client.receiver()
        val outgoing = client.sender()
    }
}

/** 002's request handler, answered by its name. */
typealias MessageHandler = ScriptHandler

val ScriptHandler.key: String get() = name

/** Runs the handler on a request's body; its reply or coded error as 002's outcome. */
fun ScriptHandler.location(settings: ClientSettings, node: ConfigNode?): HandlerOutcome =
    when (val command = createResult(settings, node?.let { JsonObject(it) })) {
        is ReplyResult -> HandlerOutcome.Reply(command.payload)
        is ErrorResult -> HandlerOutcome.Failure(command.payload)
    }

/** A handler's reply ([ReplyResult]) or error ([ErrorResult]) as 002 reads it. */
sealed class HandlerOutcome {
    class Reply(val frame: Any?) : HandlerOutcome()
    class Failure(val error: Any?) : HandlerOutcome()
}

typealias HandlerException = CodedException

val CodedException.reason: String get() = detail

typealias ErrorFrame = ItemEntry

/** 002's request: 001's [Message] (handler name, request id, body). */
typealias IncomingRequest = Message

fun Message.Companion.fromNode(node: ConfigNode): Message = fromEntry(node)

val Message.key: String? get() = target
val Message.requestId: Any? get() = source
val Message.args: Any? get() = entry?.let { if (it is Map<*, *>) ConfigNode(@Suppress("UNCHECKED_CAST") (it as Map<String, *>)) else it }

/** 002's reply: 001's [MessagePacket]. */
fun OutgoingMessage(requestId: Any?, result: Any?, error: Any?) = MessagePacket(requestId, result, error)

/** 002's main window: the window [WindowSizeHolder] keeps the state of. */
object AppWindow {
    val mainWindow: WindowState get() = WindowSizeHolder.windowState
}

/** 004's text to send and its session; 006's service hub, chat client and message. */
typealias SendRequest = TextSource
typealias ChatMessage2 = TextSource
typealias ServiceHub = ChatClient
typealias ThreadRegistry = ChatClient

fun TextSource.payload(): String = text
fun TextSource.text(): String = text
val ChatClient.session: ChatClient get() = this
fun ChatClient.channel() = channel
fun ChatClient.chatClient(): ChatClient = this
fun ChatClient.outgoingChannel() = channel
