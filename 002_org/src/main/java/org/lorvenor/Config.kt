package org.lorvenor

import com.github.cliftonlabs.json_simple.JsonObject

/** The config a token carries ([ConfigDecoder]): its JSON fields. */
open class Config(val fields: JsonObject) {
    companion object {
        fun fromNode(node: JsonObject): Config = Config(node)
    }
}

/** A [Config] as [TokenDecoder] gives it. */
class Token(fields: JsonObject) : Config(fields) {
    object TokenConverter {
        fun fromMessage(message: JsonObject): Token = Token(message)
    }
}
