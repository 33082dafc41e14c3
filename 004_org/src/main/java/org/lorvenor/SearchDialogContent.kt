/*
 * Builds a two-pane Compose dialog body that loads script listings and, when expanded, settings
 * profiles. The user filters and picks one listing, optionally picks a profile, types free text,
 * and hands all three to onConfirm. Content keeps all UI state in remembered Compose state, and
 * two LaunchedEffect blocks fill the lists once on first composition. The left pane refilters the
 * items by the search query on every recomposition. Companion helpers write that state from event
 * lambdas, and decodeString supplies every label from a table unpacked once in the companion init,
 * caching each entry after its first decode.
 */
package org.lorvenor

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogWindowScope

/**
 * The constructor values stay fixed for the instance's lifetime: expanded decides whether profiles
 * are loaded and their row shown, and initialSelection is both passed to getSettings and matched
 * against profile labels to preselect one.
 */
class SearchDialogContent(
    private val model: ScriptCatalogue,
    private val expanded: Boolean,
    private val initialSelection: String,
    private val modifier: Modifier,
    private val onConfirm: (ScriptListing, SettingsProfile?, String) -> Unit,
) {
    @Composable
    fun DialogWindowScope.Content() {
        // Starts true so the spinner shows until the first effect has filled items; the empty-list
        // message only appears after that.
        val loading = remember { mutableStateOf(true) }
        // Starts true as well, and stays true when expanded is false, which does not matter
        // because the profile row is then never composed.
        val optionsLoading = remember { mutableStateOf(true) }
        // State lists, so clearing or adding to them triggers recomposition of the list pane and
        // the dropdown.
        val items = remember { mutableStateListOf<ScriptListing>() }
        val options = remember { mutableStateListOf<SettingsProfile>() }
        // Null means nothing is picked; the confirm button stays disabled until a list row sets
        // this.
        val selectedScript = remember { mutableStateOf<ScriptListing?>(null) }
        val searchQuery = remember { mutableStateOf("") }

        // Keyed on Unit, so it runs once when Content enters composition in the effect's
        // coroutine, not on each recomposition.
        LaunchedEffect(Unit) {
            val scripts = model.loadScripts()
            // Clearing before adding leaves only this load's listings in the list.
            items.clear()
            items.addAll(scripts)
            // Flipped only after the list is filled, so the empty-list message cannot show between
            // the two steps.
            loading.value = false
        }

        val selectedScriptText = remember { mutableStateOf("") }
        val selectedOption = remember { mutableStateOf<SettingsProfile?>(null) }

        // Does nothing unless expanded is true; otherwise options stays empty and selectedOption
        // stays null.
        LaunchedEffect(Unit) {
            if (expanded) {
                optionsLoading.value = true
                options.clear()
                options.addAll(SettingsProfiles().getSettings(initialSelection))
                optionsLoading.value = false
                // The match needs an exact label equality and a non-blank initialSelection, so an
                // initialSelection of "" leaves the option null even if some profile has a blank
                // label, and the dropdown then shows its fallback text.
                selectedOption.value =
                    options.firstOrNull { initialSelection.isNotBlank() && it.label == initialSelection }
            }
        }

        // The left column is a fixed 300dp and holds the search field and list; the right column
        // fills the remaining width with the details, the profile row and the confirm row.
        Box(modifier = modifier.background(Theme.backgroundColor()), contentAlignment = Alignment.TopStart) {
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Column(
                    modifier = Modifier.width(300.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        modifier = Modifier.padding(
                            start = 10.dp,
                            top = 5.dp,
                            bottom = 10.dp,
                            end = 5.dp
                        ),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            decodeString(30505, -29522),
                            color = Color.White,
                            fontSize = 14.sp
                        )
                        Spacer(modifier = Modifier.width(10.dp))
                        // Each keystroke stores the text through updateQuery, which recomposes the
                        // list below and refilters it.
                        BasicTextField(
                            value = searchQuery.value,
                            onValueChange = { updateQuery(searchQuery, it) },
                            modifier = Modifier
                                .width(200.dp)
                                .height(20.dp)
                                .background(Theme.fieldColor()),
                            textStyle = TextStyle(color = Color.White, fontSize = 12.sp),
                            singleLine = true,
                            cursorBrush = SolidColor(Color.White)
                        )
                    }
                    Column(
                        modifier = Modifier
                            .padding(start = 10.dp, top = 10.dp, end = 5.dp, bottom = 10.dp)
                            .fillMaxSize()
                            .background(Theme.fieldColor())
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Three exclusive states: a spinner while loading, a message when the load
                        // returned nothing, otherwise the filtered rows.
                        if (loading.value) {
                            CircularProgressIndicator(
                                color = Color.White,
                                strokeWidth = 2.dp
                            )
                        } else if (items.isEmpty()) {
                            Text(
                                text = decodeString(30521, -14309),
                                modifier = Modifier.padding(5.dp),
                                color = Color.White,
                                fontSize = 12.sp
                            )
                        } else {
                            // A case-insensitive substring match on name or author; an empty query
                            // matches every listing because contains("") is true, and a query "ab"
                            // keeps a listing named "Tab" as well as one by author "Abe".
                            val filtered = items.filter { script ->
                                val name = script.getName()
                                val author = script.getAuthor()
                                val query = searchQuery.value

                                name.contains(query, ignoreCase = true) ||
                                        author.contains(
                                            query,
                                            ignoreCase = true
                                        )
                            }
                            // Each row is drawn and highlighted by equality with selectedScript,
                            // so two equal listings would both appear highlighted.
                            filtered.forEach { script ->
                                Row {
                                    Text(
                                        text = script.getName() + if (script.isEnabled()) decodeString(
                                            30519,
                                            2230
                                        ) else "",
                                        color = Color.White,
                                        fontSize = 12.sp,
                                        modifier = Modifier
                                            .clickable { selectEntry(selectedScript, script) }
                                            .padding(3.dp)
                                            .fillMaxWidth()
                                            .background(if (selectedScript.value == script) Color.Gray else Color.Transparent)

                                    )
                                }
                            }
                        }
                    }
                }
                Column(
                    modifier = Modifier.fillMaxSize()
                ) {
                    // Weight 0.5f is the only weight in this column, so this row takes all height
                    // left after the fixed 50dp rows below it, and it scrolls when the category
                    // text is longer.
                    Row(
                        modifier = Modifier
                            .padding(end = 5.dp)
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .weight(0.5f)
                            .background(Theme.backgroundColor())
                    ) {
                        Text(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(5.dp),
                            text = selectedScript.value?.getCategory() ?: decodeString(30515, -8432),
                            color = Color.White
                        )
                    }
                    // The profile row exists only in expanded mode, matching the effect that loads
                    // profiles.
                    if (expanded) {
                        Row(
                            modifier = Modifier
                                .height(50.dp)
                                .background(Theme.backgroundColor())
                                .fillMaxWidth()
                        ) {
                            Text(
                                text = decodeString(30511, -27548),
                                modifier = Modifier
                                    .padding(5.dp)
                                    .align(Alignment.CenterVertically),
                                color = Color.White,
                                fontSize = 12.sp
                            )
                            if (optionsLoading.value) {
                                CircularProgressIndicator(
                                    modifier = Modifier.align(Alignment.CenterVertically),
                                    color = Color.White,
                                    strokeWidth = 2.dp
                                )
                            } else {
                                // The first choice is a decoded entry prepended to the profile
                                // labels; picking it makes selectOptionByName find no profile with
                                // that label (unless one shares it) and clear the selection to
                                // null. The label!! throws if any loaded profile has a null label.
                                DropdownSelector(
                                    Modifier
                                        .height(40.dp)
                                        .padding(end = 150.dp)
                                        .align(Alignment.CenterVertically),
                                    listOf(decodeString(30506, -12407)) + options.map { it.label!! },
                                    selectedOption.value?.label ?: decodeString(30482, -16499),
                                    { selectOptionByName(selectedOption, options, it) },
                                    { identity(it) },
                                    fontSize = 12.sp,
                                    itemPadding = 8.dp
                                )
                            }
                        }
                    }

                    // The bottom row always shows and holds the free-text field and the confirm
                    // button.
                    Row(
                        modifier = Modifier
                            .height(50.dp)
                            .background(Theme.backgroundColor())
                            .fillMaxWidth()
                    ) {
                        Text(
                            text = decodeString(30503, 14243),
                            modifier = Modifier
                                .padding(5.dp)
                                .align(Alignment.CenterVertically),
                            color = Color.White,
                            fontSize = 12.sp
                        )
                        Box(
                            modifier = Modifier
                                .weight(0.5f)
                                .align(Alignment.CenterVertically)
                                .padding(
                                    top = 10.dp,
                                    start = 20.dp,
                                    end = 5.dp,
                                    bottom = 10.dp
                                )
                                .background(Theme.fieldColor())
                                .fillMaxSize(),
                            contentAlignment = Alignment.CenterStart
                        ) {
                            // Stores the typed text through updateFilterText; it is passed
                            // unchanged as the third argument to onConfirm.
                            BasicTextField(
                                value = selectedScriptText.value,
                                onValueChange = { updateFilterText(selectedScriptText, it) },
                                modifier = Modifier.fillMaxWidth(),
                                textStyle = TextStyle(color = Color.White, fontSize = 12.sp),
                                singleLine = true,
                                cursorBrush = SolidColor(Color.White)
                            )
                        }
                        // Enabled only while selectedScript is non-null, which is what keeps the
                        // !! inside confirmSelection from throwing.
                        Button(
                            onClick = {
                                confirmSelection(
                                    onConfirm,
                                    selectedScript,
                                    selectedOption,
                                    selectedScriptText,
                                    items
                                )
                            },
                            modifier = Modifier
                                .align(Alignment.CenterVertically)
                                .padding(start = 5.dp, top = 10.dp, end = 10.dp, bottom = 10.dp)
                                .width(130.dp)
                                .fillMaxHeight(),
                            enabled = selectedScript.value != null,
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = Theme.accentColor(),
                                disabledBackgroundColor = Color.Gray
                            )
                        ) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the string tables and the stateless helpers; init runs once when the companion is
     * first used, before any decodeString call.
     */
    private companion object {
        /**
         * Masked entries as produced by unpackStrings, indexed by the value decodeString derives
         * from its id.
         */
        private val encryptedStrings: Array<String?>
        /**
         * Parallel cache of the same size, filled lazily by decodeString the first time each entry
         * is asked for.
         */
        private val decryptedStrings: Array<String?>

        init {
            // Both arrays hold 37 slots, so any id whose derived index falls outside 0..36 makes
            // decodeString throw an index exception.
            val table = arrayOfNulls<String>(37)
            val count = unpackStrings("", 14, 35, table, 0)
            // Starts writing at the count returned by the first call, so the second batch is
            // appended after the first rather than overwriting it.
            unpackStrings("", 57, 93, table, count)
            encryptedStrings = table
            decryptedStrings = arrayOfNulls(37)
        }

        // Splits the packed data into length-prefixed entries and unmasks each of them.
        private fun unpackStrings(data: String, firstLength: Int, mask: Int, out: Array<String?>, start: Int): Int {
            var count = start
            var length = firstLength
            // Position starts at -1 because the loop advances it before reading; for later entries
            // that step skips the one character that holds the entry's length. The first entry's
            // length comes from firstLength instead. With empty data the loop never runs and start
            // is returned unchanged.
            var position = -1
            if (data.length > 0)
            while (true) {
                position++
                val chars = data.substring(position, position + length).toCharArray()
                var i = 0
                do {
                    // Each character is XORed with mask combined with the key for its position
                    // modulo 7; applying the same XOR again would restore the input.
                    chars[i] = (chars[i].code xor (mask xor charKey(i % 7))).toChar()
                    i++
                } while (i < chars.size)
                // Interned so equal entries share one String instance.
                out[count++] = String(chars).intern()
                position += length
                // Returns the next free slot index once the read position reaches or passes the
                // end of the data.
                if (position >= data.length) return count
                // The character after each entry gives the next entry's length through its char
                // code.
                length = data[position].code
            }
            return count
        }

        /**
         * Seven-slot key used by unpackStrings: slots 0 to 5 are listed, and slot 6 falls through
         * to else.
         */
        private fun charKey(slot: Int): Int = when (slot) {
            0 -> 22
            1 -> 39
            2 -> 103
            3 -> 91
            4 -> 28
            5 -> 32
            else -> 3
        }

        fun updateQuery(state: MutableState<String>, query: String) {
            state.value = query
        }

        /**
         * Replacing the state with the clicked listing both highlights its row and enables the
         * confirm button.
         */
        fun selectEntry(state: MutableState<ScriptListing?>, entry: ScriptListing) {
            state.value = entry
        }

        fun selectOptionByName(
            state: MutableState<SettingsProfile?>,
            options: List<SettingsProfile>,
            name: String
        ) {
            // Takes the first profile whose label matches, so duplicate labels always resolve to
            // the earliest one; no match sets null.
            state.value = options.firstOrNull { it.label == name }
        }

        /**
         * Returns its argument unchanged; it is passed as the fifth argument to DropdownSelector.
         */
        fun identity(name: String): String = name

        fun updateFilterText(state: MutableState<String>, query: String) {
            state.value = query
        }

        /**
         * Precondition: selectedScript must be non-null, or the !! throws before onConfirm runs.
         */
        fun confirmSelection(
            onConfirm: (ScriptListing, SettingsProfile?, String) -> Unit,
            selectedScript: MutableState<ScriptListing?>,
            selectedOption: MutableState<SettingsProfile?>,
            selectedScriptText: MutableState<String>,
            items: MutableList<ScriptListing>
        ) {
            onConfirm(
                selectedScript.value!!,
                selectedOption.value,
                selectedScriptText.value
            )
            // Clears the listings after the callback returns. Because loading is already false and
            // the load effect does not rerun, the list pane then shows the empty-list message
            // while selectedScript keeps its value.
            items.clear()
        }

        // Decodes a string table entry once and caches it; the first character picks the seed.
        fun decodeString(id: Int, key: Int): String {
            // The id is XORed with 0x7732 and masked to 16 bits to give the slot; for example, id
            // 30505 is 0x7729, and 0x7729 xor 0x7732 is 0x1B, which is slot 27.
            val index = (id xor 0x7732) and 0xFFFF
            // An unfilled slot yields an empty string rather than throwing, and it is not cached.
            if (encryptedStrings[index] == null) return ""

            if (decryptedStrings[index] == null) {
                val text =
                    encryptedStrings[index]!!.toCharArray()
                // Only the low byte of the first character's code picks the seed, so seedFor
                // always receives a value from 0 to 255.
                val seed = seedFor(text[0].code and 0xFF)

                // par comes from the key's low byte and base from the high byte of its low 16
                // bits, each minus the seed and wrapped into 0..255. For key -29522 the low 16
                // bits are 0x8CAE, so par starts from 174 and base from 140 before the seed is
                // subtracted.
                var par = (key and 0xFF) - seed
                if (par < 0) par += 256
                var base = ((key and 0xFFFF) ushr 8) - seed
                if (base < 0) base += 256
                // Even positions use par and odd positions use base. After each character, its key
                // is rotated within 8 bits and XORed with the just-decoded character, so each
                // output depends on all earlier characters of the same parity.
                for (i in text.indices) {
                    val ch = text[i]
                    if (i % 2 == 0) {
                        text[i] = (ch.code xor par).toChar()
                        par = (((par shl 5) or (par ushr 3)) xor text[i].code) and 0xFF
                    } else {
                        text[i] = (ch.code xor base).toChar()
                        base = (((base shl 5) or (base ushr 3)) xor text[i].code) and 0xFF
                    }
                }

                // Cached and interned, so later calls for the same slot skip decoding and return
                // the same instance; the key passed on later calls is then ignored.
                decryptedStrings[index] = String(text).intern()
            }
            return decryptedStrings[index]!!
        }

        /**
         * Maps each byte value from 0 to 254 to a seed; 255 and any other value fall through to
         * else.
         */
        private fun seedFor(first: Int): Int = when (first) {
            0 -> 148; 1 -> 214; 2 -> 164; 3 -> 219; 4 -> 96; 5 -> 22; 6 -> 175; 7 -> 42
            8 -> 249; 9 -> 206; 10 -> 47; 11 -> 119; 12 -> 167; 13 -> 123; 14 -> 172; 15 -> 247
            16 -> 129; 17 -> 182; 18 -> 78; 19 -> 144; 20 -> 186; 21 -> 97; 22 -> 28; 23 -> 217
            24 -> 232; 25 -> 6; 26 -> 222; 27 -> 56; 28 -> 171; 29 -> 150; 30 -> 32; 31 -> 122
            32 -> 201; 33 -> 237; 34 -> 106; 35 -> 230; 36 -> 62; 37 -> 133; 38 -> 64; 39 -> 16
            40 -> 174; 41 -> 66; 42 -> 151; 43 -> 81; 44 -> 193; 45 -> 169; 46 -> 131; 47 -> 50
            48 -> 15; 49 -> 161; 50 -> 87; 51 -> 185; 52 -> 1; 53 -> 10; 54 -> 183; 55 -> 241
            56 -> 0; 57 -> 132; 58 -> 35; 59 -> 135; 60 -> 176; 61 -> 147; 62 -> 170; 63 -> 141
            64 -> 239; 65 -> 196; 66 -> 138; 67 -> 163; 68 -> 83; 69 -> 100; 70 -> 145; 71 -> 107
            72 -> 203; 73 -> 34; 74 -> 103; 75 -> 59; 76 -> 24; 77 -> 19; 78 -> 208; 79 -> 184
            80 -> 126; 81 -> 234; 82 -> 162; 83 -> 245; 84 -> 195; 85 -> 220; 86 -> 160; 87 -> 8
            88 -> 197; 89 -> 209; 90 -> 111; 91 -> 227; 92 -> 254; 93 -> 205; 94 -> 70; 95 -> 115
            96 -> 33; 97 -> 44; 98 -> 104; 99 -> 99; 100 -> 36; 101 -> 13; 102 -> 215; 103 -> 191
            104 -> 178; 105 -> 26; 106 -> 105; 107 -> 168; 108 -> 84; 109 -> 2; 110 -> 37; 111 -> 77
            112 -> 114; 113 -> 48; 114 -> 212; 115 -> 190; 116 -> 113; 117 -> 242; 118 -> 45; 119 -> 29
            120 -> 229; 121 -> 235; 122 -> 155; 123 -> 27; 124 -> 166; 125 -> 224; 126 -> 92; 127 -> 243
            128 -> 200; 129 -> 142; 130 -> 73; 131 -> 250; 132 -> 11; 133 -> 55; 134 -> 238; 135 -> 23
            136 -> 69; 137 -> 93; 138 -> 12; 139 -> 192; 140 -> 159; 141 -> 67; 142 -> 43; 143 -> 130
            144 -> 116; 145 -> 218; 146 -> 74; 147 -> 153; 148 -> 52; 149 -> 179; 150 -> 94; 151 -> 248
            152 -> 38; 153 -> 137; 154 -> 188; 155 -> 51; 156 -> 21; 157 -> 139; 158 -> 5; 159 -> 90
            160 -> 18; 161 -> 39; 162 -> 165; 163 -> 80; 164 -> 31; 165 -> 253; 166 -> 213; 167 -> 72
            168 -> 146; 169 -> 226; 170 -> 221; 171 -> 180; 172 -> 152; 173 -> 240; 174 -> 124; 175 -> 109
            176 -> 246; 177 -> 255; 178 -> 173; 179 -> 110; 180 -> 199; 181 -> 4; 182 -> 236; 183 -> 9
            184 -> 63; 185 -> 7; 186 -> 95; 187 -> 40; 188 -> 223; 189 -> 202; 190 -> 91; 191 -> 60
            192 -> 41; 193 -> 75; 194 -> 158; 195 -> 157; 196 -> 136; 197 -> 198; 198 -> 204; 199 -> 127
            200 -> 88; 201 -> 54; 202 -> 251; 203 -> 17; 204 -> 228; 205 -> 86; 206 -> 25; 207 -> 82
            208 -> 211; 209 -> 187; 210 -> 207; 211 -> 216; 212 -> 112; 213 -> 65; 214 -> 85; 215 -> 233
            216 -> 108; 217 -> 46; 218 -> 154; 219 -> 118; 220 -> 76; 221 -> 121; 222 -> 79; 223 -> 49
            224 -> 3; 225 -> 252; 226 -> 177; 227 -> 128; 228 -> 89; 229 -> 194; 230 -> 102; 231 -> 57
            232 -> 149; 233 -> 134; 234 -> 71; 235 -> 143; 236 -> 231; 237 -> 210; 238 -> 189; 239 -> 98
            240 -> 68; 241 -> 53; 242 -> 225; 243 -> 181; 244 -> 156; 245 -> 58; 246 -> 30; 247 -> 101
            248 -> 20; 249 -> 125; 250 -> 117; 251 -> 14; 252 -> 120; 253 -> 244; 254 -> 140
            else -> 61
        }
    }
}
