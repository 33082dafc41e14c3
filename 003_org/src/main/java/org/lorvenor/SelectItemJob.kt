/*
 * Appends loaded profile-list items to a shared list, selects the first whose title equals key,
 * then clears loading.
 */
package org.lorvenor

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

class SelectItemJob(
    private val loading: MutableState<Boolean>,
    private val items: SnapshotStateList<DialogContent>,
    private val key: String?,
    private val selected: MutableState<DialogContent?>
) {
    fun execute() {
        val dialogsLoaded = Flags.profileList.items()
        items.addAll(dialogsLoaded)
        if (key != null) {
            val matched = items.firstOrNull { it.title == key }
            // Without a match or a key, the previous selection stays untouched.
            if (matched != null) selected.value = matched
        }
        loading.value = false
    }
}
