/*
 * Appends every StateHolder list item to a shared snapshot list.
 */
package org.lorvenor

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class ListItemLoader(
    private val loaded: MutableState<Boolean>,
    private val items: SnapshotStateList<ListItem>,
) {

    fun load() {
        StateHolder.listItems().forEach { item ->
            items.add(item)
        }
        // The flag is set last, after all items are appended.
        loaded.value = true
    }
}
