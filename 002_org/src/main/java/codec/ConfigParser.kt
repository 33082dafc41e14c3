package codec

import com.github.cliftonlabs.json_simple.JsonObject
import com.github.cliftonlabs.json_simple.Jsoner

/** json-simple's `Jsoner` under 002's name; a top-level object comes back as a [ConfigNode]. */
object ConfigParser {
    @JvmStatic
    fun parse(text: String): Any? = when (val value = Jsoner.deserialize(text)) {
        is JsonObject -> ConfigNode(value)
        else -> value
    }

    @JvmStatic
    fun serialize(value: Any?): String = Jsoner.serialize(value)

    /** A config token's body ([org.lorvenor.ConfigDecoder]). */
    @JvmStatic
    fun parseNode(text: String): Any? = parse(text)

    /** Writes a value as JSON (codec.JsonArray's elements). */
    @JvmStatic
    fun writeValue(value: Any?, writer: java.io.Writer) = Jsoner.serialize(value, writer)

    /** 002's name for [parse] (its remote control). */
    @JvmStatic
    fun parseFrom(text: String): Any? = parse(text)
}
