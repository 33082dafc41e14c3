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

internal class SearchPanel internal constructor(private val provider: DataSource) {

    @Composable
    fun render(values: PaddingValues) {

        val list = remember { mutableStateListOf<Array<String>>(arrayOf()) }
        val worker = remember { provider.createWorker(provider.currentSource(), list) }

        if (!worker.isAlive) worker.start()

        val input = remember { mutableStateOf("") }
        val result = remember { mutableStateOf("") }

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
                    value = input.value,
                    onValueChange = { text -> onTextChanged(input, result, text) },
                    label = ComposableLambdas.emptyStateLambda,
                    colors = TextFieldDefaults.textFieldColors(
                        textColor = Color.White,
                        focusedIndicatorColor = StringTable.accentColor(),
                        focusedLabelColor = StringTable.accentColor(),
                        cursorColor = StringTable.accentColor()
                    )
                )

                if (input.value.isNotBlank()) {
                    Text(
                        text = decodeString(-29174, -26190) + result.value,
                        color = Color.White
                    )
                }

                TextButton(
                    onClick = remember { { clearList(list) } },
                    colors = ButtonDefaults.textButtonColors(backgroundColor = StringTable.accentColor()),
                    content = ComposableLambdas.rowLambda
                )
            }

            LazyColumn(modifier = Modifier.fillMaxWidth()) {
                buildResultList(list, input, result, this)
            }
        }
    }

    private fun onTextChanged(
        digits: MutableState<String>,
        result: MutableState<String>,
        s: String
    ) {
        digits.value = s.filter { it.isDigit() }
        if (digits.value.isNotBlank()) {
            result.value = provider.lookup(digits.value.toInt())
        }
    }

    private fun clearList(list: SnapshotStateList<Array<String>>) = list.clear()

    @OptIn(ExperimentalFoundationApi::class)
    private fun buildResultList(
        list: SnapshotStateList<Array<String>>,
        input: MutableState<String>,
        result: MutableState<String>,
        scope: LazyListScope
    ) {

        scope.stickyHeader(content = ComposableLambdas.LazyItemLambda)

        scope.items(list.size) {

            val row = list[it]

            ResultItemContent(list, input, result, it, row)
        }
    }

    companion object {

        private val DECODE_TABLE = intArrayOf(
            214, 199, 233, 190,  90,  25, 180, 156,
            104, 205, 253,  55, 222, 238, 244, 136,
             40, 179, 155,  22, 208, 148, 146, 197,
            121, 138,  99,  42, 178,  88,  58,   0,
             44, 211,  37, 144,  82,  83,   1, 137,
            200,  34, 127, 185,  72, 196,  39,  17,
            191,  30,  31, 250,   9, 139,   6, 193,
             91, 181,  35, 243, 62,    4, 248, 106,
            118, 143, 234,  65,  69,  19,  93, 227,
             49,  52, 189, 183, 111, 174,  51, 123,
            215,  32, 110, 201,  85,  89, 119,  43,
              5, 217,   2, 228, 184,  92,  57,  18,
            168, 229,  23, 246, 225, 239, 245, 226,
            133,  16, 154, 254, 120,  11,  78, 252,
             33, 198, 115,  66, 213,  28, 203, 116,
             61, 101,  26, 151, 216, 223, 102,  68,
            166, 210, 107, 240, 219,   8, 173,  79,
             74, 231, 158, 175, 171, 122, 202, 209,
            141,  50, 162,  98, 194, 130, 192,   3,
            132, 113, 204, 218, 64,   24,  76, 255,
            247, 163, 251, 142,  86,  59, 159,  36,
             63, 161,  41, 167,  71,  21,  81,  96,
             94, 186,  29, 152,  53, 160, 145, 109,
            187, 242, 100, 150,  73,  84, 224,  46,
            207,  77, 188, 206, 129,  97,  95, 170,
              7,  54,  67, 112, 169, 128,  10, 212,
             75, 124, 135, 182, 165, 157,  13,  56,
            241, 177,  20, 108,  47, 236, 147, 126,
             80,  15,  45, 172, 221,  12,  27, 103,
            131,  14, 195, 134, 235, 117, 232, 60,
             70, 114, 149, 237, 153,  48, 249, 125,
            105,  87, 164, 220,  38, 140, 230
        )

        private val CHUNK_MASK = intArrayOf(51, 123, 67, 47, 86, 35, 17)

        private val strings = arrayOfNulls<String>(19).also { pool ->
            val count = unpack("", 51, 118, pool, 0)
            unpack("", 6, 66, pool, count)
        }
        private val decodedCache = arrayOfNulls<String>(19)

        // Splits a packed literal into length-prefixed chunks, unmasks each chunk and stores it in the pool
        private fun unpack(packed: String, firstLength: Int, key: Int, pool: Array<String?>, start: Int): Int {
            var count = start
            var length = firstLength
            var pos = -1
            if (packed.length > 0)
            while (true) {
                pos++
                val chars = packed.substring(pos, pos + length).toCharArray()
                var k = 0
                do {
                    chars[k] = (chars[k].code xor (key xor CHUNK_MASK[k % 7])).toChar()
                    k++
                } while (k < chars.size)
                pool[count++] = String(chars).intern()
                pos += length
                if (pos >= packed.length) return count
                length = packed[pos].code
            }
            return count
        }

        // Decodes a pooled string once, with separate rolling keys for even and odd positions
        private fun decodeString(id: Int, key: Int): String {
            val hash = (id xor 0xffff8e01.toInt()) and 0xFFFF
            if (strings[hash] == null) return ""
            if (decodedCache[hash] == null) {
                val chars = strings[hash]!!.toCharArray()
                val seed = DECODE_TABLE.getOrElse(chars[0].code and 0xFF) { 176 }
                var evenKey = (key and 0xff) - seed
                if (evenKey < 0) evenKey += 256
                var oddKey = ((key and 0xFFFF).ushr(8)) - seed
                if (oddKey < 0) oddKey += 256
                for (k in chars.indices) {
                    if (k % 2 == 0) {
                        chars[k] = (chars[k].code xor evenKey).toChar()
                        evenKey = (((evenKey shl 5) or evenKey.ushr(3)) xor chars[k].code) and 0xFF
                    } else {
                        chars[k] = (chars[k].code xor oddKey).toChar()
                        oddKey = (((oddKey shl 5) or oddKey.ushr(3)) xor chars[k].code) and 0xFF
                    }
                }
                decodedCache[hash] = String(chars).intern()
            }
            return decodedCache[hash]!!
        }
    }
}
