package protocol

import com.github.cliftonlabs.json_simple.JsonObject
import com.github.cliftonlabs.json_simple.Jsoner

/** json-simple's `Jsoner` under the remote control's name; a top-level object comes back as a [PrintHookEntry]. */
object MessageParser {
    fun parse(text: String): Any? = when (val value = Jsoner.deserialize(text)) {
        is JsonObject -> PrintHookEntry(value)
        else -> value
    }
}
