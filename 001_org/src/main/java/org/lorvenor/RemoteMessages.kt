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
            return Message(entry[TARGET] as String?, entry[SOURCE], if (body is Map<*, *>) core.PrintHookEntry(body as Map<String, *>) else body)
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

/** A handler's coded error as the reply carries it. */
data class ErrorRenderable(val code: Int, val detail: String) : Jsonable {
    override fun toJson(): String = Jsoner.serialize(JsonObject(mapOf("code" to code, "detail" to detail)))

    override fun toJson(writable: Writer) = writable.write(toJson())
}

/** The accessor form the remote control reads a coded error by. */
fun CodedException.getCode(): Int = code

fun CodedException.getDetail(): String = detail
