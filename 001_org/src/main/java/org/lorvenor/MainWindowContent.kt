/*
 * Shows the main window's Compose content: when Checker.token() returns a value, a full-size
 * themed Scaffold hosts the search screen for the shared model; otherwise the composer skips to
 * the group's end.
 */
package org.lorvenor

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.FrameWindowScope

internal class MainWindowContent(private val model: TaskRunner) {

    @Composable
    fun FrameWindowScope.Content() {
        // Without a token the content group is skipped entirely
        Checker.token()?.run {
            // The Scaffold hands its content padding to SearchScreen as it.
            Scaffold(
                modifier = Modifier.fillMaxSize(),
                backgroundColor = Theme.backgroundColor(),
                content = { SearchScreen(model).Content(it) },
            )
            // A non-null result keeps the elvis branch from also running once the scaffold is
            // emitted.
            Unit
        } ?: currentComposer.skipToGroupEnd()
    }
}
