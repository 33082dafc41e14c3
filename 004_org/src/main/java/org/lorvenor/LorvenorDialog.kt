/*
 * Shows a centered, fixed-size desktop dialog window whose body is drawn by SearchDialogContent,
 * and takes the window title from a small string table kept inside the object. The table is built
 * once, when the object initializes: buildEncodedStrings unmasks segments from two length-prefixed
 * pools into encodedStrings. decodeString then turns one slot into text through a second,
 * rolling-key pass and stores the result in decodedStrings. Both arrays use the same slot numbers,
 * so each slot is decoded at most once and later recompositions read the cached string.
 */
package org.lorvenor

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogWindow
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.rememberDialogState

object LorvenorDialog {

    /**
     * Only composes the window. The caller's title, visible flag, modifier, keys and content
     * callback all go to SearchDialogContent, and the window bar shows the decoded table string
     * instead. The window is composed whenever this function is, whatever the value of visible.
     */
    @Composable
    fun ShowDialog(
        modifier: Modifier = Modifier,
        keys: ScriptCatalogue,
        visible: Boolean = false,
        title: String? = null,
        onCloseRequest: () -> Unit = ::ignoreCloseRequest,
        content: (FlaggedItem, SettingsProfile, String) -> Unit,
    ) {

        // rememberDialogState keeps one state across recompositions, so the 800 by 500 dp size and
        // centered position are applied when the state is first created, not on every
        // recomposition.
        val dialogState =
            rememberDialogState(
                position =
                    WindowPosition.Aligned(
                        Alignment.Center,
                    ),
                width = 800.dp,
                height = 500.dp,
            )

        // The window is not resizable, so the 800 by 500 dp size chosen above stays fixed for as
        // long as the window is shown.
        DialogWindow(
            onCloseRequest = onCloseRequest,
            state = dialogState,
            resizable = false,
            title = decodeString(0x5973, 0x3F8E)
        ) {
            SearchDialogContent(keys, visible, title, modifier, content)
        }
    }


    /**
     * Default close handler. Because it does nothing, the window's close button has no effect
     * unless the caller passes its own onCloseRequest.
     */
    private fun ignoreCloseRequest() {}

    // Splits the length-prefixed pools into segments and unmasks each one
    private fun buildEncodedStrings(): Array<String?> {
        // Holds five slots in total, shared by both pools. The counter is never reset between
        // pools, so together the two pools may hold at most five segments, or the write below goes
        // past the array.
        val encoded = arrayOfNulls<String>(5)
        var count = 0
        var data = ""
        var dataLength = data.length
        // The first segment's length is fixed here. Each later segment is preceded by one char
        // whose code gives its length.
        var segmentLength = 11
        var pos = -1
        var key = 88
        var secondPool = false
        // When the current pool has no characters, the loop is skipped and every slot stays null,
        // so decodeString returns an empty string for each id.
        if (data.length > 0)
        while (true) {
            // pos starts one before the segment, or on its length char, so this increment moves it
            // onto the segment's first character.
            pos++
            val chars = data.substring(pos, pos + segmentLength).toCharArray()
            var j = 0
            do {
                // The mask cycles with period 7 over the segment's positions and is combined with
                // the pool's key. For example, j = 8 gives 8 % 7 = 1, which selects mask 76, so
                // the char at position 8 is XORed with key xor 76.
                val mask = when (j % 7) {
                    0 -> 13
                    1 -> 76
                    2 -> 70
                    3 -> 118
                    4 -> 24
                    5 -> 12
                    else -> 22
                }
                chars[j] = (chars[j].code xor (key xor mask)).toChar()
                j++
            } while (j < chars.size)
            encoded[count++] = String(chars).intern()

            // pos now points to the char just after the segment. If that is inside the pool, it is
            // the next segment's length prefix, and the next pass's pos++ skips over it.
            pos += segmentLength
            if (pos < dataLength) {
                segmentLength = data[pos].code
                continue
            }
            // The second pool ran out as well, so both pools are done. Otherwise the code switches
            // once to the second pool, with its own first length and key.
            if (secondPool) {
                return encoded
            }
            data = ""
            dataLength = data.length
            segmentLength = 15
            pos = -1
            key = 33
            secondPool = true
        }
        return encoded
    }

    private fun decodeString(id: Int, key: Int): String {
        // Maps the caller's id to a slot. For the title, 0x5973 xor 0x5970 = 3, and masking with
        // 0xFFFF leaves 3, so slot 3 is used. Any id that maps outside 0 to 4 falls outside both
        // arrays.
        val index = (id xor 0x5970) and 0xFFFF
        // An empty slot yields an empty string, and nothing is stored in decodedStrings for it.
        if (encodedStrings[index] == null) return ""

        if (decodedStrings[index] == null) {
            val charArray = encodedStrings[index]!!.toCharArray()
            // Only the low 8 bits of the first char's code choose the table entry, so the selector
            // is in 0 to 255. Value 255 is handled by the else branch. The first char is then
            // decoded like every other char.
            val leadByte: Int = charArray[0].code and 0xFF
            val randomKeyByte = when (leadByte) {
                0 -> 0x1b
                1 -> 0x7c
                2 -> 0x51
                3 -> 0x63
                4 -> 0x94
                5 -> 0x8e
                6 -> 0xfd
                7 -> 0x4d
                8 -> 0xfa
                9 -> 0x6c
                10 -> 0x3d
                11 -> 0x59
                12 -> 0xb9
                13 -> 0x5f
                14 -> 0xe3
                15 -> 0x2b
                16 -> 0x7e
                17 -> 0xad
                18 -> 0xe0
                19 -> 0xf8
                20 -> 0x96
                21 -> 0x83
                22 -> 0x81
                23 -> 0x72
                24 -> 0xbb
                25 -> 0x39
                26 -> 0x4f
                27 -> 0x1e
                28 -> 0x3e
                29 -> 0x6b
                30 -> 0x23
                31 -> 0x13
                32 -> 0xd2
                33 -> 0x54
                34 -> 0x87
                35 -> 0x10
                36 -> 0xa0
                37 -> 0x8b
                38 -> 0xdf
                39 -> 0x57
                40 -> 0x0e
                41 -> 0xa3
                42 -> 0x4b
                43 -> 0xc5
                44 -> 0x0f
                45 -> 0xa2
                46 -> 0xc7
                47 -> 0x30
                48 -> 0xca
                49 -> 0xac
                50 -> 0x9c
                51 -> 0x74
                52 -> 0xaa
                53 -> 0xd8
                54 -> 0x4a
                55 -> 0xda
                56 -> 0xee
                57 -> 0x79
                58 -> 0x08
                59 -> 0x42
                60 -> 0x21
                61 -> 0x02
                62 -> 0x3b
                63 -> 0x88
                64 -> 0x15
                65 -> 0x6d
                66 -> 0xf9
                67 -> 0xc9
                68 -> 0x82
                69 -> 0xb7
                70 -> 0x5e
                71 -> 0x6a
                72 -> 0x7f
                73 -> 0x68
                74 -> 0xf5
                75 -> 0x62
                76 -> 0xfe
                77 -> 0x12
                78 -> 0xc2
                79 -> 0xdb
                80 -> 0x4e
                81 -> 0x98
                82 -> 0xb8
                83 -> 0x8a
                84 -> 0xf0
                85 -> 0x27
                86 -> 0xb3
                87 -> 0x97
                88 -> 0x56
                89 -> 0xb0
                90 -> 0xfb
                91 -> 0x90
                92 -> 0xed
                93 -> 0x65
                94 -> 0xd6
                95 -> 0xf7
                96 -> 0xa1
                97 -> 0x41
                98 -> 0x36
                99 -> 0xa7
                100 -> 0xf1
                101 -> 0x6f
                102 -> 0xfc
                103 -> 0x86
                104 -> 0x5c
                105 -> 0xec
                106 -> 0x37
                107 -> 0xeb
                108 -> 0xb5
                109 -> 0xcf
                110 -> 0x91
                111 -> 0x93
                112 -> 0x29
                113 -> 0xd4
                114 -> 0xe7
                115 -> 0x52
                116 -> 0xbd
                117 -> 0x11
                118 -> 0xb1
                119 -> 0x70
                120 -> 0x16
                121 -> 0x1d
                122 -> 0x22
                123 -> 0xff
                124 -> 0x67
                125 -> 0x3f
                126 -> 0xd9
                127 -> 0x3a
                128 -> 0xb4
                129 -> 0x9b
                130 -> 0x2f
                131 -> 0x38
                132 -> 0xe6
                133 -> 0x8d
                134 -> 0x32
                135 -> 0x6e
                136 -> 0x53
                137 -> 0x7a
                138 -> 0xdd
                139 -> 0x14
                140 -> 0xde
                141 -> 0x47
                142 -> 0x2a
                143 -> 0xd0
                144 -> 0x5d
                145 -> 0xd7
                146 -> 0x73
                147 -> 0x84
                148 -> 0x2d
                149 -> 0xd3
                150 -> 0x95
                151 -> 0x7b
                152 -> 0x4c
                153 -> 0x0d
                154 -> 0xa6
                155 -> 0x1f
                156 -> 0x64
                157 -> 0xc0
                158 -> 0xe8
                159 -> 0x66
                160 -> 0x0b
                161 -> 0x04
                162 -> 0xe4
                163 -> 0x05
                164 -> 0x5b
                165 -> 0xea
                166 -> 0x18
                167 -> 0xb6
                168 -> 0x03
                169 -> 0xd1
                170 -> 0xa4
                171 -> 0x44
                172 -> 0x8c
                173 -> 0xc4
                174 -> 0x48
                175 -> 0x01
                176 -> 0x76
                177 -> 0x09
                178 -> 0xc6
                179 -> 0xdc
                180 -> 0x9a
                181 -> 0x75
                182 -> 0x7d
                183 -> 0xe2
                184 -> 0xc3
                185 -> 0xbc
                186 -> 0x9f
                187 -> 0x07
                188 -> 0x49
                189 -> 0xba
                190 -> 0xb2
                191 -> 0x26
                192 -> 0x06
                193 -> 0x43
                194 -> 0x31
                195 -> 0xce
                196 -> 0x28
                197 -> 0x3c
                198 -> 0x33
                199 -> 0x58
                200 -> 0x78
                201 -> 0xe1
                202 -> 0x77
                203 -> 0xef
                204 -> 0x89
                205 -> 0x9e
                206 -> 0x69
                207 -> 0x1a
                208 -> 0xa9
                209 -> 0xab
                210 -> 0x45
                211 -> 0x9d
                212 -> 0xf6
                213 -> 0x55
                214 -> 0xae
                215 -> 0x35
                216 -> 0x85
                217 -> 0xa5
                218 -> 0x19
                219 -> 0xc1
                220 -> 0x8f
                221 -> 0x61
                222 -> 0xe9
                223 -> 0xd5
                224 -> 0xbf
                225 -> 0x17
                226 -> 0x71
                227 -> 0xf2
                228 -> 0x60
                229 -> 0xcc
                230 -> 0x5a
                231 -> 0xcb
                232 -> 0x1c
                233 -> 0x2c
                234 -> 0x00
                235 -> 0x34
                236 -> 0x40
                237 -> 0xf3
                238 -> 0xcd
                239 -> 0xa8
                240 -> 0xe5
                241 -> 0x25
                242 -> 0x99
                243 -> 0x0c
                244 -> 0xbe
                245 -> 0x50
                246 -> 0x80
                247 -> 0x92
                248 -> 0x0a
                249 -> 0x24
                250 -> 0xf4
                251 -> 0x2e
                252 -> 0x20
                253 -> 0x46
                254 -> 0xaf
                else -> 0xc8
            }
            // The low byte of key, minus the table byte, wrapped into 0 to 255. For example, a low
            // byte of 0x10 and a table byte of 0x20 give -16, and adding 256 gives 240.
            var evenLaneKey: Int = (key and 0xFF) - randomKeyByte
            if (evenLaneKey < 0) {
                evenLaneKey += 256
            }
            // Same step for the odd-index chars, using the high byte of key. Bits above 16 are
            // dropped by the mask.
            var oddLaneKey = ((key ushr 8) and 0xFF) - randomKeyByte
            if (oddLaneKey < 0) {
                oddLaneKey += 256
            }

            // Decrypt each char
            for (idx in charArray.indices) {
                // Even and odd positions each carry their own key, so the two halves of the string
                // are decoded independently.
                if (idx % 2 == 0) {
                    // Character at an even index
                    charArray[idx] = (charArray[idx].code xor evenLaneKey).toChar()
                    // Shifting left by 5, OR-ing with a right shift by 3, and masking to 8 bits is
                    // a rotate left by 5 within a byte. For example, 0x01 becomes 0x20. The result
                    // is then XORed with the just-decoded char, so each later char depends on
                    // every earlier char in the same lane.
                    var evenShifted = (evenLaneKey shl 5)
                    var evenMixed = evenShifted or (evenLaneKey ushr 3)
                    evenMixed = evenMixed xor charArray[idx].code
                    evenMixed = evenMixed and 0xFF
                    evenLaneKey = evenMixed
                } else {
                    // Character at an odd index
                    charArray[idx] = (charArray[idx].code xor oddLaneKey).toChar()
                    var oddShifted = (oddLaneKey shl 5)
                    var oddMixed = oddShifted or (oddLaneKey ushr 3)
                    oddMixed = oddMixed xor charArray[idx].code
                    oddMixed = oddMixed and 0xFF
                    oddLaneKey = oddMixed
                }
            }
            // Stores the interned string in the cache, so later calls with the same id skip the
            // decoding and return this instance.
            decodedStrings[index] = String(charArray).intern()
        }
        return decodedStrings[index]!!
    }

    /**
     * Initialized when the object initializes, before ShowDialog can run, so decodeString always
     * sees the finished table.
     */
    private val encodedStrings: Array<String?> = buildEncodedStrings()
    /**
     * Same size and slot numbers as encodedStrings. A null slot here means the string has not been
     * decoded yet.
     */
    private val decodedStrings: Array<String?> = arrayOfNulls(5)
}
