/*
 * Sealed base with a shared counter and a replaceable argument array, reached through Java-style
 * static accessors.
 */
package org.lorvenor

sealed class RegistryBase {

    companion object {
        @JvmField
        var counter = 0
        private var args: Array<String?>? = null

        init {
            if(args != null) {
                setArgs(arrayOfNulls(2))
            }
        }

        @JvmStatic
        fun setArgs(values: Array<String?>?) {
            // Keeps the caller's array reference rather than a copy, so later changes to it show
            // through getArgs.
            args = values
        }

        @JvmStatic
        fun getArgs(): Array<String?>? = args
    }
}
