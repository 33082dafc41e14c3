package org.lorvenor

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.FrameWindowScope

internal class WindowContent(private val model: WidgetTreeRenderer) {
    // Root content of the frame window: a full-size scaffold hosting the tree panel.
    @Composable
    fun render(scope: FrameWindowScope) {
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            backgroundColor = Theme.windowBackground(),
            content = WidgetTreePanel(model),
        )
    }
}
