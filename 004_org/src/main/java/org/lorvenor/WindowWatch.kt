package org.lorvenor

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.window.WindowState

/** 004's name for the window [NodeHolder] holds a node of. */
typealias PanelData = Node

/** The client's window state (004), which [WindowSizeHolder] keeps. */
class ClientWindow {
    fun window(): WindowState = WindowSizeHolder.windowState

    companion object {
        @JvmField val instance = ClientWindow()
    }
}

/** What 004 [MinimizedWatcher] does on each change: it keeps whether the client window is minimized (1) or not (0). */
class ItemCollector(val items: SnapshotStateList<ItemState>, val minimizedState: MutableState<Int>) : suspend (Boolean) -> Unit {
    override suspend fun invoke(value: Boolean) {
        minimizedState.value = if (value) 1 else 0
    }
}
