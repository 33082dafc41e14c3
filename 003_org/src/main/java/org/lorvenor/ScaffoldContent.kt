/*
 * Lays out a full-size Scaffold on the theme background whose body is the tree screen for owner.
 */
package org.lorvenor

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.FrameWindowScope

class ScaffoldContent(val owner: InterfaceInspector) {
    @Composable
    fun FrameWindowScope.renderScaffold() {
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            backgroundColor = Theme.background,
            content = { TreeScreen(owner) }
        )
    }
}
