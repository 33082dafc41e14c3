package org.lorvenor

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

class DigitInputPanel(private val controller: TaskRunner) {

    @Composable
    fun render(values: PaddingValues) {
        // The list starts out holding a single empty row.
        val previousChecksums = remember { mutableStateListOf(arrayOf<String>()) }
        val quickUpdateThread = remember { controller.createUpdateThread(controller.updateTarget(), previousChecksums) }

        if (!quickUpdateThread.isAlive) {
            quickUpdateThread.start()
        }

        val inputText = remember { mutableStateOf("") }
        val lookupResult = remember { mutableStateOf<Any>("") }

        val m = controller

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.CenterVertically
            ) {
                TextField(
                    value = inputText.value,
                    onValueChange = { newValue -> onInputChanged(inputText, lookupResult, m, newValue) },
                    label = ComposeLambdas.titleContent,
                    colors = TextFieldDefaults.textFieldColors(
                        textColor = Color.White,
                        focusedIndicatorColor = accentColor(),
                        focusedLabelColor = accentColor(),
                        cursorColor = accentColor()
                    )
                )

                if (!inputText.value.isBlank()) {
                    Text(
                        text = decodeString(-25840, 4886) + lookupResult.value,
                        color = Color.White
                    )
                }

                TextButton(
                    onClick = remember { { clearList(previousChecksums) } },
                    colors = ButtonDefaults.textButtonColors(
                        backgroundColor = accentColor()
                    ),
                    content = ComposeLambdas.rowContent
                )
            }

            LazyColumn(
                modifier = Modifier.fillMaxWidth()
            ) {
                populateList(previousChecksums, inputText, lookupResult, m)
            }
        }
    }

    private fun onInputChanged(
        input: MutableState<String>,
        result: MutableState<Any>,
        controller: TaskRunner,
        newValue: String
    ) {
        input.value = newValue.filter { it.isDigit() }
        if (input.value.isBlank()) return
        val number = input.value.toIntOrNull() ?: return
        result.value = TaskRunner.lookupValue(controller, number)
    }

    private fun clearList(list: SnapshotStateList<Array<String>>) {
        list.clear()
    }

    @OptIn(ExperimentalFoundationApi::class)
    private fun LazyListScope.populateList(
        checksums: SnapshotStateList<Array<String>>,
        input: MutableState<String>,
        result: MutableState<Any>,
        controller: TaskRunner
    ) {
        stickyHeader(content = ComposeLambdas.headerContent)

        items(
            count = checksums.size,
            itemContent = ItemContent(checksums, input, result, controller)
        )
    }

    private companion object {
        private val CHUNK_KEYS = intArrayOf(43, 109, 3, 90, 81, 58, 101)

        private val KEY_TABLE = intArrayOf(
            17, 69, 148, 1, 131, 247, 219, 186, 45, 156, 233, 85, 43, 251, 147, 39,
            56, 115, 225, 100, 202, 221, 146, 112, 214, 130, 236, 53, 198, 6, 217, 205,
            86, 11, 20, 57, 241, 121, 0, 173, 175, 207, 50, 76, 73, 244, 107, 224,
            83, 250, 70, 253, 127, 40, 227, 44, 30, 61, 75, 240, 77, 79, 151, 21,
            170, 199, 103, 23, 216, 161, 255, 81, 242, 97, 180, 145, 47, 174, 226, 18,
            163, 58, 25, 80, 157, 169, 124, 232, 137, 158, 74, 166, 138, 204, 59, 209,
            246, 91, 190, 35, 116, 210, 141, 136, 183, 3, 104, 154, 31, 228, 102, 206,
            135, 179, 234, 72, 184, 36, 254, 235, 142, 194, 208, 19, 239, 149, 63, 5,
            223, 192, 187, 193, 196, 24, 213, 176, 110, 15, 33, 200, 128, 185, 71, 90,
            129, 52, 237, 150, 51, 191, 9, 231, 125, 218, 105, 243, 95, 94, 171, 13,
            101, 66, 197, 140, 27, 211, 238, 12, 65, 108, 122, 14, 245, 139, 28, 34,
            215, 189, 118, 37, 123, 88, 188, 16, 114, 48, 64, 165, 203, 46, 143, 32,
            248, 82, 134, 68, 22, 182, 49, 144, 98, 67, 160, 109, 54, 222, 172, 26,
            7, 220, 10, 164, 55, 2, 113, 93, 167, 159, 78, 177, 201, 155, 87, 41,
            132, 229, 230, 252, 38, 8, 181, 106, 195, 119, 111, 153, 84, 117, 120, 99,
            152, 29, 92, 4, 89, 62, 96, 126, 42, 168, 212, 249, 178, 60, 133, 162
        )

        private val encodedStrings: Array<String?>
        private val decodedStrings = arrayOfNulls<String>(19)

        // Splits the two length-prefixed blocks into their chunks and unmasks each chunk.
        init {
            val strings = arrayOfNulls<String>(19)
            var count = 0
            var data = ""
            var chunkLength = '9'.code
            var position = -1
            var mask = 63
            var lastBlock = false
            if (data.length > 0)
            while (true) {
                position++
                val chars = data.substring(position, position + chunkLength).toCharArray()
                var index = 0
                do {
                    chars[index] = (chars[index].code xor (mask xor CHUNK_KEYS[index % 7])).toChar()
                    index++
                } while (index < chars.size)
                strings[count++] = String(chars).intern()
                position += chunkLength
                if (position < data.length) {
                    chunkLength = data[position].code
                    continue
                }
                if (lastBlock) break
                lastBlock = true
                data = ""
                chunkLength = 5
                position = -1
                mask = 90
            }
            encodedStrings = strings
        }

        // Resolves an encoded string constant and caches the result.
        private fun decodeString(key: Int, seed: Int): String? {
            val index = (key xor 0xffff9b13.toInt()) and 0xffff
            if (encodedStrings[index] == null) return ""
            if (decodedStrings[index] == null) {
                val chars = encodedStrings[index]!!.toCharArray()
                val shift = KEY_TABLE[chars[0].code and 0xff]
                var evenKey = (seed and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((seed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]
        }
    }
}
