package codec

import com.github.cliftonlabs.json_simple.JsonObject

/** A JSON object (json-simple's [JsonObject]); its static flag is an opaque-predicate holder (dead, CONCEPTS §11). */
open class ConfigNode : JsonObject {
    constructor() : super()
    constructor(map: Map<String, *>) : super(map)

    companion object {
        private var flag = false

        @JvmStatic
        fun flag(): Boolean = flag

        @JvmStatic
        fun setFlag(value: Boolean) {
            flag = value
        }
    }
}
