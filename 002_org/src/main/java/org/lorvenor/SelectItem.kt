package org.lorvenor

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal fun selectItem(
    selected: MutableState<Boolean>,
    items: SnapshotStateList<ItemOption>,
    name: String?,
    target: MutableState<ItemOption>,
) {
    items.addAll(StateHolder.current.loadItems()) // Add new items
    // Re-select the previously chosen item by name, if it is still present
    if (name != null) {
        items.find { it.name == name }?.let { item ->
            target.value = item
        }
    }

    selected.value = false
}
