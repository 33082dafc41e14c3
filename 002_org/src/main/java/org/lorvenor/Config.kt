package org.lorvenor

import codec.ConfigNode
import com.github.cliftonlabs.json_simple.JsonObject

/** The config a token carries ([ConfigDecoder]): its JSON fields. */
open class Config(val fields: JsonObject) {
    companion object {
        fun fromNode(node: ConfigNode): Config = Config(node)
    }
}

/** 003's name for [Config] ([TokenDecoder]). */
class Token(fields: JsonObject) : Config(fields) {
    object TokenConverter {
        fun fromMessage(message: JsonObject): Token = Token(message)
    }
}
