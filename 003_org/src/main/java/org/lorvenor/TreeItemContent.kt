package org.lorvenor

import androidx.compose.runtime.Composable
import cafe.adriel.bonsai.core.tree.TreeScope

class TreeItemContent(
    private val owner: InterfaceInspector,
    private val ids: List<Int>,
    private val title: String,
    private val expanded: Boolean
) {
    @Composable
    fun TreeScope.renderItem() {
        owner.renderTreeFor(this, ids, title, expanded)
    }
}
