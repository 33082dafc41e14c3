/*
 * Runs an ItemCollector over items and minimizedState each time a Compose snapshot flow sees a new
 * value of the client window's minimized flag.
 */
package org.lorvenor

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class MinimizedWatcher(val items: SnapshotStateList<ItemState>, val minimizedState: MutableState<Int>) {
    /**
     * snapshotFlow emits the current value at launch and then only changed values. The Job from
     * launchIn is not kept, so collection ends only when scope is cancelled.
     */
    fun launch(scope: CoroutineScope) {
        // Re-runs the collector whenever the client window's minimized state changes
        snapshotFlow { isClientMinimized() }
            .onEach(ItemCollector(items, minimizedState))
            .launchIn(scope)
    }

    private fun isClientMinimized() : Boolean {
        return ClientWindow.instance.window().isMinimized
    }

}
