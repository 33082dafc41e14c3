package org.lorvenor

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// The option/choice dialog's types.

/** An option of the dialog; picking it preselects the choice whose id equals [optionId]. */
class ListItem(private val id: Int?, val name: String) {
    fun optionId(): Int? = id
}

/** A choice of the dialog. */
class OptionItem(private val id: Int?, val name: String) {
    fun itemId(): Int? = id
}

/** The "none" entry has no label of its own (it stays blank). */
fun ListItem?.optionLabel(): String = this?.name ?: ""
fun OptionItem?.itemLabel(): String = this?.name ?: ""

/** Where the dialog's two lists come from; the host sets them before it opens the dialog. */
object StateHolder {
    @Volatile var options: List<ListItem> = emptyList()
    @Volatile var choices: List<OptionItem> = emptyList()

    fun listItems(): List<ListItem> = options
    fun optionItems(): List<OptionItem> = choices
}

/** Loads the options off the UI thread. */
suspend fun SelectionLoader(loaded: MutableState<Boolean>, items: SnapshotStateList<ListItem>) =
    withContext(Dispatchers.IO) { ListItemLoader(loaded, items).load() }

/** Loads the choices off the UI thread. */
suspend fun ItemLoader(loaded: MutableState<Boolean>, items: SnapshotStateList<OptionItem?>) =
    withContext(Dispatchers.IO) {
        items.addAll(StateHolder.optionItems())
        loaded.value = true
    }

/** A field showing [selected] that opens a menu of [entries]; picking one calls [onSelect]. */
@Composable
fun <T> Dropdown(
    modifier: Modifier,
    entries: List<T?>,
    selected: T?,
    onSelect: (T?) -> Unit,
    mapToString: (T?) -> String,
    itemSpacing: Dp,
) {
    val open = remember { mutableStateOf(false) }
    Box(modifier.background(Theme.field).clickable { open.value = true }, contentAlignment = Alignment.CenterStart) {
        Text(mapToString(selected), Modifier.padding(horizontal = itemSpacing), color = Color.White)
        DropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
            entries.forEach { item ->
                DropdownMenuItem(onClick = { open.value = false; onSelect(item) }) { Text(mapToString(item)) }
            }
        }
    }
}
