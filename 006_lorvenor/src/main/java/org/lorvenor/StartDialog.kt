package org.lorvenor

import java.awt.Component
import javax.swing.JOptionPane

/**
 * Start of a script from the side panel: shows the script picker and starts what it confirms
 * (script, profile, arguments) through [ScriptRunner.start].
 */
class StartDialog(private val parent: Component, private val controller: ScriptRunner, private val runner: BotSession) {
    fun showDialog() = ScriptPicker.show(::confirm)

    fun confirm(item: FlaggedItem, profile: SettingsProfile?, args: String) {
        runner.item = item
        controller.start(item, profile, args)
    }
}

/** Shows the state of the session and its stats. */
class DetailsDialog(private val parent: Component, private val runner: BotSession) {
    fun showDialog() {
        val text = (listOf(runner.currentState().name) + runner.stats().map { (k, v) -> "$k: $v" }).joinToString("\n")
        JOptionPane.showMessageDialog(parent, text)
    }
}
