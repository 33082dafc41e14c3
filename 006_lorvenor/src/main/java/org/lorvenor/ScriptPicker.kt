package org.lorvenor

/** The script picker window (placeholder until joined). */
object ScriptPicker {
    fun show(onConfirm: (FlaggedItem, ScriptDescriptor?, String) -> Unit) {}
}
