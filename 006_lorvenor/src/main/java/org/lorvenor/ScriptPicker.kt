package org.lorvenor

/**
 * The script picker window: 004 SearchDialogContent in 002 AppDialog (CONCEPTS §6), which calls
 * [show]'s callback with the script, its profile and its arguments. Not joined yet (those files
 * still miss their list model, item and option types and colours), so [show] only says so.
 */
object ScriptPicker {
    fun show(onConfirm: (FlaggedItem, ScriptDescriptor?, String) -> Unit) {
        val log = LogManager.logger()
        if (log.isEnabled(LogLevel.WARN)) log.log(LogLevel.WARN, "script picker: not joined yet")
    }
}
