package org.lorvenor

/** 001's name for the tool-window base [BaseTreePanel]; its companion is a flag holder (CONCEPTS §11). */
abstract class Checker(context: ClientContext) : BaseTreePanel(context) {
    companion object {
        // Non-null gives the working path: drawn text, ready tasks, a filled window.
        private const val TOKEN = ""

        @JvmStatic fun check(): String? = TOKEN
        @JvmStatic fun token(): String? = TOKEN
        @JvmStatic fun getText(): String? = TOKEN
    }
}
