/*
 * Holds ids, search text and a visible-only flag, and delegates rendering within a TreeScope to
 * the owner's renderTreeFor.
 */
package org.lorvenor

import androidx.compose.runtime.Composable
import cafe.adriel.bonsai.core.tree.TreeScope

class TreeItemContent(
    private val owner: InterfaceInspector,
    private val ids: List<Int>,
    private val search: String,
    private val visibleOnly: Boolean
) {
    @Composable
    fun TreeScope.renderItem() {
        owner.renderTreeFor(this, ids, search, visibleOnly)
    }
}
