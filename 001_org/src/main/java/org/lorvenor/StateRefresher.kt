package org.lorvenor

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class StateRefresher(
    private val isLoading: MutableState<Boolean>,
    private val allItems: SnapshotStateList<ItemOption>,
) {
    suspend fun refresh() {
        withContext(Dispatchers.IO) {
            load(
                isLoading,
                allItems,
            )
        }
    }
}
