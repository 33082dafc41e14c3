package org.lorvenor

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/** A field showing [selected] that opens a menu of [items]; picking one calls [onSelect]. */
@Composable
fun DropdownSelector(
    modifier: Modifier,
    items: List<String>,
    selected: String,
    onSelect: (String) -> Unit,
    label: (String) -> String,
    fontSize: TextUnit,
    itemPadding: Dp,
) {
    val open = remember { mutableStateOf(false) }
    Box(modifier.background(Theme.field).clickable { open.value = true }, contentAlignment = Alignment.CenterStart) {
        Text(label(selected), Modifier.padding(itemPadding), color = Color.White, fontSize = fontSize)
        DropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
            items.forEach { item ->
                DropdownMenuItem(onClick = { open.value = false; onSelect(item) }) {
                    Text(label(item), fontSize = fontSize)
                }
            }
        }
    }
}
