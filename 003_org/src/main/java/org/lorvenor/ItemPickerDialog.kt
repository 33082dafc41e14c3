/*
 * Shows a dialog with two dropdowns, one of tabs and one of items, and passes the chosen pair to
 * the content callback when OK is pressed. DialogContent remembers both lists, a loaded flag for
 * each, and both selections. It starts one loader per list and shows only a spinner until both
 * flags are true. Picking a tab that has a code also moves the item selection to the first item
 * with the same code, while picking an item sets only the item. The two headings come from
 * decodeString, which unpacks a string table once at class load and decodes and caches each entry
 * on its first use.
 */
package org.lorvenor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogWindowScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
// The dialog's tabs are ListItems, its items OptionItems.
import org.lorvenor.ListItem as Tab
import org.lorvenor.OptionItem as Item

/**
 * modifier is applied only to the outer Box. content receives the selected tab and item, and
 * either may be null because both dropdowns offer null as their first entry.
 */
class ItemPickerDialog(
    private val modifier: Modifier,
    private val content: (Tab?, Item?) -> Unit
) {

    @Composable
    fun DialogContent(scope: DialogWindowScope) {
        // Each flag is set by its own loader. Since the spinner waits for both, the order in which
        // the loaders finish does not change what is shown.
        val tabsLoaded = remember { mutableStateOf(false) }
        val itemsLoaded = remember { mutableStateOf(false) }
        val tabs = remember { mutableStateListOf<Tab>() }
        val items = remember { mutableStateListOf<Item>() }

        // A LaunchedEffect keyed on Unit runs once when DialogContent enters composition and is
        // not restarted on recomposition, so each list is loaded once while this composable stays
        // in the composition.
        LaunchedEffect(Unit) {
            TabSyncEffect(tabsLoaded, tabs)
        }
        LaunchedEffect(Unit) {
            ItemSyncEffect(itemsLoaded, items)
        }

        // Both selections start as null, which matches the null entry at the head of each
        // dropdown's data.
        val selectedTab = remember { mutableStateOf<Tab?>(null) }
        val selectedItem = remember { mutableStateOf<Item?>(null) }

        Box(
            modifier = modifier
                .background(Theme.background()),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Nothing but the spinner until both tabs and items are loaded
                if (!tabsLoaded.value || !itemsLoaded.value) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(20.dp)
                            .size(50.dp)
                    )
                    // return@Column leaves the Column lambda, so nothing below is composed on this
                    // pass. When both flags turn true, recomposition reaches the headings,
                    // dropdowns and button.
                    return@Column
                }

                // decodeString returns an empty string when its slot holds no encoded entry, so
                // the heading then shows no text.
                Text(
                    text = decodeString(12882, 25954),
                    modifier = Modifier.padding(start = 10.dp, top = 10.dp),
                    color = Color.White,
                    fontSize = 16.sp
                )

                // Prepending null makes the first entry mean "no tab", so tabLabel, and through it
                // optionLabel, must also handle null.
                SelectorList.Show(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(68.dp)
                        .padding(10.dp),
                    data = listOf<Tab?>(null) + tabs,
                    selected = getSelectedTab(selectedTab),
                    onSelect = { onTabSelected(items, selectedTab, selectedItem, it) },
                    getLabel = { tabLabel(it) },
                    cornerRadius = 16.dp
                )

                Text(
                    text = decodeString(12889, -2800),
                    modifier = Modifier.padding(start = 10.dp, top = 10.dp),
                    color = Color.White,
                    fontSize = 16.sp
                )

                // As with tabs, null comes first, so an empty items list still yields one entry,
                // the null choice.
                val itemList = listOf<Item?>(null) + items

                SelectorList.Show(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(68.dp)
                        .padding(10.dp),
                    data = itemList,
                    selected = getSelectedItem(selectedItem),
                    onSelect = { selectItem(selectedItem, it) },
                    getLabel = { itemLabel(it) },
                    cornerRadius = 16.dp
                )

                // A weighted spacer takes up the remaining height, which keeps the button at the
                // bottom of the Column.
                Spacer(Modifier.fillMaxHeight().weight(1f))

                // The lambda passes the MutableState holders rather than their values, so
                // closeAndSubmit reads the selections as they stand at click time.
                Button(
                    onClick = {closeAndSubmit(scope, content, selectedTab, selectedItem)},
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .fillMaxWidth()
                        .padding(10.dp),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = Theme.buttonBackground(),
                        disabledBackgroundColor = Color.Gray
                    ),
                    content = ToolbarRowContent.rowContent
                )
            }
        }
    }

    private fun getSelectedTab(selectedTab: MutableState<Tab?>): Tab? {
        return selectedTab.value
    }

    private fun setSelectedTab(selected: MutableState<Tab?>, item: Tab?) {
        selected.value = item
    }

    private fun getSelectedItem(selectedItem: MutableState<Item?>): Item? {
        return selectedItem.value
    }

    private fun setSelectedItem(selected: MutableState<Item?>, item: Item?) {
        selected.value = item
    }

    /**
     * The tab is stored first, and the item lookup then reads it back. For example, a tab with
     * code 5 and items with codes [3, 5, 5] select the first item whose code is 5. If no item
     * matches, the item becomes null. A null tab, or a tab whose code is null, leaves the item
     * selection unchanged.
     */
    private fun onTabSelected(
        itemContent: List<Item>,
        selectedTab: MutableState<Tab?>,
        selectedItem: MutableState<Item?>,
        tab: Tab?
    ) {
        setSelectedTab(selectedTab, tab)
        // The item selection only follows a tab that has a code
        if (getSelectedTab(selectedTab)?.code != null) {
            setSelectedItem(selectedItem, itemContent.firstOrNull { i -> i.code == getSelectedTab(selectedTab)!!.code })
        }
    }

    private fun selectItem(selected: MutableState<Item?>, item: Item?) {
        setSelectedItem(selected, item)
    }

    private fun itemLabel(item: Item?): String {
        return LabelFormatter.formatItem(item)
    }

    private fun tabLabel(tab: Tab?): String {
        return LabelFormatter.formatTab(tab)
    }

    // The dialog's picker (a Dropdown), its labels and its button's content.
    private object SelectorList {
        /**
         * Show forwards every argument unchanged to Dropdown. T is left nullable so that the null
         * head entry can be passed, selected and labelled.
         */
        @Composable
        fun <T> Show(
            modifier: Modifier, data: List<T?>, selected: T?, onSelect: (T?) -> Unit, getLabel: (T?) -> String, cornerRadius: Dp,
        ) = Dropdown(modifier, data, selected, onSelect, getLabel, cornerRadius)
    }

    /**
     * optionLabel and itemLabel are called on nullable receivers without a safe call, so they are
     * extensions on the nullable types and also label the null head entries.
     */
    private object LabelFormatter {
        fun formatTab(tab: Tab?): String = tab.optionLabel()
        fun formatItem(item: Item?): String = item.itemLabel()
    }

    /**
     * The button's content is fixed and does not depend on either selection.
     */
    private object ToolbarRowContent {
        val rowContent: @Composable RowScope.() -> Unit = { Text("OK") }
    }

    /**
     * The window is hidden before content runs, so the callback sees the dialog already invisible.
     * Both values may be null.
     */
    private fun closeAndSubmit(scope: DialogWindowScope, content: (Tab?, Item?) -> Unit, tab: MutableState<Tab?>, item: MutableState<Item?>) {
        scope.window.isVisible = false
        content(tab.value, item.value)
    }

    /**
     * encodedStrings is filled once in init. decodedStrings starts all null and caches each slot
     * after its first decode.
     */
    private companion object {
        // Encoded string table, unpacked from two blobs of length-prefixed chunks
        private val encodedStrings: Array<String?>
        private val decodedStrings: Array<String?>

        /**
         * Each blob is split into chunks. The first chunk is 0x12 characters long, and every later
         * chunk is preceded by one character whose code gives its length. pos starts at -1 so that
         * pos++ lands on 0 for the first chunk and steps past the length character on each later
         * pass. An empty blob adds no entries. The table holds at most 16 strings.
         */
        init {
            val strings = arrayOfNulls<String>(16)
            var count = 0
            val blobs = arrayOf("", "")
            for (blobIndex in 0..1) {
                val blob = blobs[blobIndex]
                val base = if (blobIndex == 0) 2 else 125
                var chunkLength = 0x12
                var pos = -1
                if (blob.length > 0)
                while (true) {
                    pos++
                    val chars = blob.substring(pos, pos + chunkLength).toCharArray()
                    var index = 0
                    do {
                        // Each character is XORed with the blob's base (2 or 125) combined with
                        // chunkKey of its position modulo 7, so the key pattern repeats every
                        // seven characters.
                        chars[index] = (chars[index].code xor (base xor chunkKey(index % 7))).toChar()
                        index++
                    } while (index < chars.size)
                    strings[count++] = String(chars).intern()
                    pos += chunkLength
                    if (pos >= blob.length) break
                    // After pos += chunkLength, pos points at the next length character. The loop
                    // ends once pos reaches the blob's end.
                    chunkLength = blob[pos].code
                }
            }
            encodedStrings = strings
            decodedStrings = arrayOfNulls(16)
        }

        /**
         * The slot is always index % 7, so only 0 through 6 occur, and 6 takes the else branch.
         */
        private fun chunkKey(slot: Int): Int = when (slot) {
            0 -> 30; 1 -> 124; 2 -> 125; 3 -> 107; 4 -> 39; 5 -> 64
            else -> 106
        }

        /**
         * The input is always masked to 0..255 by decodeString, so the else branch is reached only
         * for 255. The result is subtracted from both bytes of the seed.
         */
        private fun tableOffset(value: Int): Int = when (value) {
            0 -> 47; 1 -> 214; 2 -> 238; 3 -> 6; 4 -> 69; 5 -> 182; 6 -> 28; 7 -> 33
            8 -> 2; 9 -> 48; 10 -> 187; 11 -> 204; 12 -> 152; 13 -> 198; 14 -> 36; 15 -> 156
            16 -> 104; 17 -> 117; 18 -> 79; 19 -> 84; 20 -> 255; 21 -> 164; 22 -> 202; 23 -> 138
            24 -> 230; 25 -> 127; 26 -> 124; 27 -> 227; 28 -> 45; 29 -> 12; 30 -> 151; 31 -> 51
            32 -> 149; 33 -> 122; 34 -> 50; 35 -> 98; 36 -> 189; 37 -> 251; 38 -> 158; 39 -> 213
            40 -> 163; 41 -> 250; 42 -> 10; 43 -> 219; 44 -> 247; 45 -> 175; 46 -> 9; 47 -> 144
            48 -> 191; 49 -> 183; 50 -> 123; 51 -> 180; 52 -> 242; 53 -> 1; 54 -> 27; 55 -> 87
            56 -> 148; 57 -> 199; 58 -> 176; 59 -> 135; 60 -> 114; 61 -> 46; 62 -> 132; 63 -> 222
            64 -> 150; 65 -> 99; 66 -> 136; 67 -> 172; 68 -> 211; 69 -> 65; 70 -> 26; 71 -> 85
            72 -> 103; 73 -> 78; 74 -> 215; 75 -> 209; 76 -> 113; 77 -> 63; 78 -> 91; 79 -> 205
            80 -> 72; 81 -> 37; 82 -> 52; 83 -> 5; 84 -> 173; 85 -> 143; 86 -> 212; 87 -> 76
            88 -> 245; 89 -> 71; 90 -> 181; 91 -> 107; 92 -> 34; 93 -> 200; 94 -> 254; 95 -> 241
            96 -> 62; 97 -> 67; 98 -> 105; 99 -> 225; 100 -> 23; 101 -> 49; 102 -> 80; 103 -> 201
            104 -> 110; 105 -> 130; 106 -> 19; 107 -> 32; 108 -> 70; 109 -> 20; 110 -> 239; 111 -> 146
            112 -> 101; 113 -> 165; 114 -> 134; 115 -> 59; 116 -> 171; 117 -> 137; 118 -> 197; 119 -> 64
            120 -> 44; 121 -> 223; 122 -> 83; 123 -> 154; 124 -> 40; 125 -> 229; 126 -> 58; 127 -> 126
            128 -> 192; 129 -> 42; 130 -> 108; 131 -> 89; 132 -> 120; 133 -> 218; 134 -> 231; 135 -> 157
            136 -> 232; 137 -> 186; 138 -> 216; 139 -> 15; 140 -> 115; 141 -> 244; 142 -> 77; 143 -> 94
            144 -> 3; 145 -> 7; 146 -> 92; 147 -> 188; 148 -> 177; 149 -> 11; 150 -> 95; 151 -> 56
            152 -> 53; 153 -> 194; 154 -> 39; 155 -> 206; 156 -> 139; 157 -> 100; 158 -> 111; 159 -> 41
            160 -> 102; 161 -> 118; 162 -> 147; 163 -> 30; 164 -> 234; 165 -> 82; 166 -> 141; 167 -> 167
            168 -> 88; 169 -> 4; 170 -> 13; 171 -> 18; 172 -> 203; 173 -> 35; 174 -> 193; 175 -> 226
            176 -> 121; 177 -> 55; 178 -> 155; 179 -> 160; 180 -> 252; 181 -> 246; 182 -> 73; 183 -> 243
            184 -> 224; 185 -> 208; 186 -> 178; 187 -> 109; 188 -> 22; 189 -> 210; 190 -> 190; 191 -> 86
            192 -> 8; 193 -> 96; 194 -> 196; 195 -> 97; 196 -> 74; 197 -> 25; 198 -> 221; 199 -> 29
            200 -> 166; 201 -> 66; 202 -> 93; 203 -> 57; 204 -> 54; 205 -> 60; 206 -> 21; 207 -> 112
            208 -> 207; 209 -> 236; 210 -> 168; 211 -> 169; 212 -> 14; 213 -> 43; 214 -> 31; 215 -> 24
            216 -> 240; 217 -> 162; 218 -> 106; 219 -> 90; 220 -> 235; 221 -> 195; 222 -> 81; 223 -> 116
            224 -> 16; 225 -> 75; 226 -> 237; 227 -> 228; 228 -> 179; 229 -> 142; 230 -> 248; 231 -> 128
            232 -> 174; 233 -> 153; 234 -> 0; 235 -> 220; 236 -> 185; 237 -> 17; 238 -> 140; 239 -> 161
            240 -> 119; 241 -> 233; 242 -> 170; 243 -> 217; 244 -> 68; 245 -> 125; 246 -> 131; 247 -> 253
            248 -> 184; 249 -> 133; 250 -> 38; 251 -> 129; 252 -> 249; 253 -> 145; 254 -> 159
            else -> 61
        }

        /**
         * The seed's low byte starts the key for even positions and its second byte starts the key
         * for odd positions. Each is reduced by the offset chosen from the first encoded character
         * and wrapped into 0..255.
         */
        fun decodeString(id: Int, seed: Int): String {
            // The XOR with 0x325b is masked to 16 bits, and the result must fall within 0..15 to
            // index the two 16-entry tables.
            val slot = (id xor 0x325b) and 0xffff
            if (encodedStrings[slot] == null) return ""
            // Only the first call for a slot decodes it. Later calls return the cached string and
            // ignore their seed.
            if (decodedStrings[slot] == null) {
                val chars = encodedStrings[slot]!!.toCharArray()
                val offset = tableOffset(chars[0].code and 0xff)
                // For example, a seed low byte of 10 with an offset of 47 gives -37, which wraps
                // to 219.
                var evenKey = (seed and 0xff) - offset
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((seed and 0xffff) ushr 8) - offset
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // The key is rotated right by three bits within a byte and then XORed with
                        // the character just decoded, so each key depends on all earlier decoded
                        // characters at that parity. For example, a key of 1 rotates to 32.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }
    }
}

// The dialog matches a tab and an item by their code (the option's and the choice's id) and loads both lists.
private val Tab.code: Int? get() = optionId()
/**
 * A tab whose code is null is excluded before any item codes are compared, so items with a null
 * code are never matched by onTabSelected.
 */
private val Item.code: Int? get() = itemId()

/**
 * The list and its flag are handed to SelectionLoader, and the spinner stays until that flag
 * becomes true.
 */
private suspend fun TabSyncEffect(loaded: MutableState<Boolean>, tabs: SnapshotStateList<Tab>) = SelectionLoader(loaded, tabs)

/**
 * The items are added and the flag is set on the IO dispatcher, and the flag is set only after
 * addAll returns, so the list is filled before DialogContent leaves the spinner.
 */
private suspend fun ItemSyncEffect(loaded: MutableState<Boolean>, items: SnapshotStateList<Item>) =
    withContext(Dispatchers.IO) {
        items.addAll(StateHolder.optionItems())
        loaded.value = true
    }
