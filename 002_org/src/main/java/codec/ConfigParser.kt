package codec

import com.github.cliftonlabs.json_simple.JsonObject
import com.github.cliftonlabs.json_simple.Jsoner

/* Written here only because the server calls need the name; the storage issue owns codec.*. */
/** json-simple's `Jsoner` under 002's name; a top-level object comes back as a [ConfigNode]. */
object ConfigParser {
    @JvmStatic
    fun parse(text: String): Any? = when (val value = Jsoner.deserialize(text)) {
        is JsonObject -> ConfigNode(value)
        else -> value
    }

    @JvmStatic
    fun serialize(value: Any?): String = Jsoner.serialize(value)
}
