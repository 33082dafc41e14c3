package org.lorvenor

/** A tool window on the client context ([BaseTreePanel]); its companion is a flag holder. */
abstract class Checker(context: ClientContext) : BaseTreePanel(context) {
    companion object {
        // Non-null gives the working path: drawn text, ready tasks, a filled window.
        private const val TOKEN = ""

        @JvmStatic fun check(): String? = TOKEN
        @JvmStatic fun token(): String? = TOKEN
        @JvmStatic fun getText(): String? = TOKEN
    }
}
