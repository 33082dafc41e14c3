package org.lorvenor

/** The client context (CONCEPTS §1); here only the static string-table holder the cache reader tests (dead, §11). */
interface ClientContext {
    companion object {
        var lookupStrings: Array<String?>? = null
            private set

        @JvmStatic
        fun setLookupStrings(strings: Array<String?>?) {
            lookupStrings = strings
        }
    }
}
