package org.lorvenor

import com.github.cliftonlabs.json_simple.JsonObject
import com.github.cliftonlabs.json_simple.Jsonable
import com.github.cliftonlabs.json_simple.Jsoner
import java.io.Writer

/** A request from the websocket peer: the handler it names, who asked (echoed in the reply) and the body. */
data class Message(val target: String?, val source: Any?, val entry: Any?) {
    companion object {
        fun fromEntry(entry: JsonObject): Message {
            val body = entry[ENTRY]
            return Message(entry[TARGET] as String?, entry[SOURCE], if (body is Map<*, *>) JsonObject(body as Map<String, *>) else body)
        }

        const val TARGET = "target"
        const val SOURCE = "source"
        const val ENTRY = "entry"
    }
}

/** The reply to a [Message]: its source with either the handler's result or an error. */
data class MessagePacket(val source: Any?, val result: Any?, val error: Any?) {
    fun encode(): String = Jsoner.serialize(JsonObject(mapOf(Message.SOURCE to source, "result" to result, "error" to error)))
}

/** A handler's coded error as the reply carries it: the code and its detail. */
typealias ErrorRenderable = ItemEntry

/** What a reply's error is written as: a coded entry becomes `{"code": .., "detail": ..}`. */
abstract class BaseEntry(@Suppress("UNUSED_PARAMETER") marker: Any?) : Jsonable {
    override fun toJson(): String = Jsoner.serialize(
        JsonObject(if (this is ItemEntry) mapOf("code" to index, "detail" to label) else emptyMap()))

    override fun toJson(writable: Writer) = writable.write(toJson())
}

/** Text to send to the websocket peer (001 TextSource; 004 reads it as payload(), 006 as text()). */
class TextSource(val text: String)

/** 001's name for the connection that owns the outgoing channel. */
typealias ChannelOwner = ChatClient
