package org.lorvenor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogWindowScope

internal class SelectionDialogContent(
    private val modifier: Modifier,
    private val onSelect: (ItemOption?, ItemChoice?) -> Unit
) : @Composable DialogWindowScope.() -> Unit {

    @Composable
    override fun invoke(scope: DialogWindowScope) {
        return Content(scope)
    }

    @Composable
    private fun Content(scope: DialogWindowScope) {
        val optionsReady = remember { mutableStateOf(false) }
        val choicesReady = remember { mutableStateOf(false) }
        val options = remember { mutableStateListOf<ItemOption>() }
        val items = remember { mutableStateListOf<ItemChoice>() }

        LaunchedEffect(Unit) {
            StateRefresher.run(optionsReady, options)
        }
        LaunchedEffect(Unit) {
            SelectionSyncEffect.run(choicesReady, items)
        }

        val selected = remember { mutableStateOf<ItemOption?>(null) }
        val selectedItem = remember { mutableStateOf<ItemChoice?>(null) }

        Box(
            modifier = modifier.background(Theme.background())
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The pickers are shown only once both lists have been loaded.
                if (!optionsReady.value || !choicesReady.value) {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.CenterHorizontally).padding(20.dp).size(50.dp)
                    )
                } else {
                    Text(
                        "",
                        color = Color.White,
                        fontSize = 16.sp,
                        modifier = Modifier.padding(start = 10.dp, top = 10.dp)
                    )
                    val nullOption: ItemOption? = null
                    val optionChoices = listOf(nullOption).plus(options)
                    SelectionPicker.Picker(
                        items = optionChoices,
                        modifier = Modifier.fillMaxWidth().height(68.dp).padding(10.dp),
                        selectedItem = getSelected(selected),
                        onItemSelected = { onOptionPicked(items, selected, selectedItem, it) },
                        labelProvider = { optionLabel(it) },
                        cornerRadius = 16.dp
                    )
                    Text(
                        "",
                        color = Color.White,
                        fontSize = 16.sp,
                        modifier = Modifier.padding(start = 10.dp, top = 10.dp)
                    )
                    val nullItem: ItemChoice? = null
                    val filteredItemsWithNull = listOf(nullItem).plus(items)
                    SelectionPicker.Picker(
                        items = filteredItemsWithNull,
                        modifier = Modifier.fillMaxWidth().height(68.dp).padding(10.dp),
                        selectedItem = getSelectedItem(selectedItem),
                        onItemSelected = { onItemPicked(selectedItem, it) },
                        labelProvider = { itemLabel(it) },
                        cornerRadius = 16.dp
                    )
                    Spacer(
                        modifier = Modifier.fillMaxHeight().weight(1f)
                    )
                    val submit: () -> Unit = remember(scope, onSelect) {
                        { closeAndConfirm(scope, onSelect, selected, selectedItem) }
                    }
                    Button(
                        onClick = submit,
                        modifier = Modifier.align(Alignment.CenterHorizontally).fillMaxWidth().padding(10.dp),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = Theme.buttonColor(),
                            disabledBackgroundColor = Color.Gray
                        )
                    ) {
                        Text(
                            RowSlotHolder.instance.getSlot(),
                            color = Color.Black
                        )
                    }
                }
            }
        }
    }

    companion object {
        private fun getSelected(
            selectedOption: MutableState<ItemOption?>
        ): ItemOption? = selectedOption.value
        private fun setSelected(
            selectedOption: MutableState<ItemOption?>,
            option: ItemOption?
        ) = run { selectedOption.value = option }
        private fun getSelectedItem(
            selectedOption: MutableState<ItemChoice?>
        ): ItemChoice? = selectedOption.value
        private fun setSelectedItem(
            selectedItem: MutableState<ItemChoice?>,
            option: ItemChoice?
        ) = run { selectedItem.value = option }

        // Selecting an option also selects the first choice with the matching id.
        private fun onOptionPicked(
            filtered: SnapshotStateList<ItemChoice>,
            selected: MutableState<ItemOption?>,
            selectedItem: MutableState<ItemChoice?>,
            option: ItemOption?
        ): Unit = run {
            setSelected(selected, option)
            getSelected(selected)
                ?.optionId() ?: return
            setSelectedItem(selectedItem, filtered.find { it.choiceId == getSelected(selected)!!.optionId() })
            Unit
        }

        private fun optionLabel(item: ItemOption?): String {
            return item.displayName
        }
        private fun onItemPicked(
            selectedItem: MutableState<ItemChoice?>,
            option: ItemChoice?
        ) = run { setSelectedItem(selectedItem, option) }

        private fun itemLabel(item: ItemChoice?): String {
            return item.displayLabel
        }
        private fun closeAndConfirm(
            scope: DialogWindowScope,
            onConfirm: (ItemOption?, ItemChoice?) -> Unit,
            selected: MutableState<ItemOption?>,
            selectedItem: MutableState<ItemChoice?>
        ) = run {
            scope.window.isVisible = false
            onConfirm(getSelected(selected), getSelectedItem(selectedItem))
        }
    }
}
