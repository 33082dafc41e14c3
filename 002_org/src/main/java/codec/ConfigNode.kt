package codec

import com.github.cliftonlabs.json_simple.JsonObject

/*
 * Written here only because the server calls need the name; the storage issue owns codec.*
 * (json-simple's object, CONCEPTS list c). Its merge keeps the fuller copy.
 */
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
