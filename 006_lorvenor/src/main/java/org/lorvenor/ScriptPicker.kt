package org.lorvenor

import androidx.compose.ui.window.awaitApplication
import java.awt.GraphicsEnvironment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.swing.Swing

/**
 * The script picker window: 004 SearchDialogContent in 002 AppDialog, listing the
 * scripts of [ScriptCatalogue.scanLocalScripts], with the profile row; its confirm closes the window
 * and hands the script, its profile and its arguments to [show]'s callback.
 */
object ScriptPicker {
    fun show(onConfirm: (FlaggedItem, SettingsProfile?, String) -> Unit) {
        if (GraphicsEnvironment.isHeadless()) {
            val log = LogManager.logger()
            if (log.isEnabled(LogLevel.WARN)) log.log(LogLevel.WARN, "script picker: no display")
            return
        }
        CoroutineScope(Dispatchers.Swing).launch {
            awaitApplication {
                AppDialog(
                    viewModel = ScriptCatalogue,
                    isActive = true,
                    onDismiss = ::exitApplication,
                    onSelect = confirmWith(onConfirm, ::exitApplication),
                )
            }
        }
    }

    /** The dialog's confirm: closes the window, then starts the pick (no arguments given = ""). */
    fun confirmWith(
        onConfirm: (FlaggedItem, SettingsProfile?, String) -> Unit,
        close: () -> Unit,
    ): (DialogItem, ItemOption?, String?) -> Unit = { item, profile, args ->
        close()
        onConfirm(item, profile, args ?: "")
    }
}
