@file:JvmName("DialogWindows")

package org.lorvenor

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogWindow
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.rememberDialogState

@Composable
fun showDialog(
    parent: Modifier = Modifier,
    pathResolver: PathResolver,
    enableOpenDirectoryButton: Boolean = false,
    defaultDirectory: String? = null,
    onCloseRequest: () -> Unit = {},
    onSelected: (script: SelectedEntry, profile: ContentScope, args: String) -> Unit
) {
    rememberDialogState(
        position = WindowPosition.Aligned(Alignment.Center),
        width = 800.dp,
        height = 500.dp
    )
        .run {
            DialogWindow(
                title = decryptString(22027, -2693),
                onCloseRequest = onCloseRequest,
                state = this,
                resizable = false,
                content = {
                    DialogContent(
                        pathResolver = pathResolver,
                        enableOpenDirectoryButton = enableOpenDirectoryButton,
                        defaultDirectory = defaultDirectory, parent = parent
                    ) { script: SelectedEntry, profile: ContentScope, args: String ->
                        onSelected(script, profile, args)
                    }
                })
        }
}

private val encryptedStrings: Array<String?> = decodeStringTable()
private val decryptedCache: Array<String?> = arrayOfNulls(5)

// Splits the two packed blocks into length-prefixed segments and unmasks each one.
private fun decodeStringTable(): Array<String?> {
    val table = arrayOfNulls<String>(5)
    var cursor = 0
    var packedBlock = ""
    var packedBlockLength = "".length
    var stride = 16
    var pos = -1
    var key = 112
    var secondBlock = false

    if (packedBlock.length > 0)
    while (true) {
        pos++
        val segment = packedBlock.substring(pos, pos + stride)

        val chars = segment.toCharArray()
        var idx = 0
        do {
            val mask = when (idx % 7) {
                0 -> 6
                1 -> 116
                2 -> 107
                3 -> 17
                4 -> 62
                5 -> 15
                else -> 18
            }
            chars[idx] = (chars[idx].code xor (key xor mask)).toChar()
            idx++
        } while (idx < chars.size)

        val decoded = String(chars).intern()
        table[cursor++] = decoded
        pos += stride

        if (pos < packedBlockLength) {
            stride = packedBlock[pos].code
        } else if (!secondBlock) {
            packedBlock = ""
            packedBlockLength = "".length
            stride = 15
            pos = -1
            key = 120
            secondBlock = true
        } else {
            break
        }
    }

    return table
}

// Decodes the table entry that id selects on first use and caches it.
private fun decryptString(id: Int, flags: Int): String {
    val idx = id xor 0x5608 and 0xFFFF
    if (encryptedStrings[idx] == null) return ""

    decryptedCache[idx]?.let { return it }

    val enc = encryptedStrings[idx]!!.toCharArray()
    var lowByteKey = flags and 0xFF
    var highByteKey = flags and 0xFFFF shr 8

    val seed = enc[0].code and 0xFF

    val seedValue = when (seed) {
        0 -> 231
        1 -> 35
        2 -> 123
        3 -> 204
        4 -> 68
        5 -> 119
        6 -> 166
        7 -> 89
        8 -> 118
        9 -> 140
        10 -> 228
        11 -> 116
        12 -> 220
        13 -> 216
        14 -> 96
        15 -> 112
        16 -> 208
        17 -> 107
        18 -> 239
        19 -> 55
        20 -> 14
        21 -> 48
        22 -> 37
        23 -> 62
        24 -> 61
        25 -> 7
        26 -> 225
        27 -> 146
        28 -> 206
        29 -> 249
        30 -> 99
        31 -> 243
        32 -> 8
        33 -> 23
        34 -> 187
        35 -> 211
        36 -> 121
        37 -> 245
        38 -> 93
        39 -> 88
        40 -> 5
        41 -> 190
        42 -> 161
        43 -> 110
        44 -> 27
        45 -> 164
        46 -> 12
        47 -> 176
        48 -> 24
        49 -> 215
        50 -> 66
        51 -> 94
        52 -> 128
        53 -> 3
        54 -> 132
        55 -> 1
        56 -> 188
        57 -> 160
        58 -> 253
        59 -> 237
        60 -> 54
        61 -> 184
        62 -> 241
        63 -> 209
        64 -> 36
        65 -> 49
        66 -> 171
        67 -> 92
        68 -> 26
        69 -> 129
        70 -> 148
        71 -> 218
        72 -> 117
        73 -> 147
        74 -> 126
        75 -> 30
        76 -> 246
        77 -> 248
        78 -> 104
        79 -> 223
        80 -> 143
        81 -> 139
        82 -> 174
        83 -> 44
        84 -> 67
        85 -> 65
        86 -> 43
        87 -> 252
        88 -> 202
        89 -> 20
        90 -> 224
        91 -> 122
        92 -> 56
        93 -> 73
        94 -> 13
        95 -> 151
        96 -> 72
        97 -> 191
        98 -> 240
        99 -> 77
        100 -> 9
        101 -> 152
        102 -> 111
        103 -> 250
        104 -> 91
        105 -> 137
        106 -> 198
        107 -> 28
        108 -> 149
        109 -> 230
        110 -> 58
        111 -> 47
        112 -> 229
        113 -> 57
        114 -> 200
        115 -> 207
        116 -> 182
        117 -> 150
        118 -> 197
        119 -> 175
        120 -> 251
        121 -> 155
        122 -> 222
        123 -> 108
        124 -> 136
        125 -> 173
        126 -> 179
        127 -> 76
        128 -> 19
        129 -> 192
        130 -> 84
        131 -> 59
        132 -> 40
        133 -> 31
        134 -> 170
        135 -> 212
        136 -> 227
        137 -> 11
        138 -> 98
        139 -> 25
        140 -> 39
        141 -> 0
        142 -> 52
        143 -> 214
        144 -> 172
        145 -> 189
        146 -> 180
        147 -> 100
        148 -> 205
        149 -> 53
        150 -> 114
        151 -> 186
        152 -> 236
        153 -> 51
        154 -> 203
        155 -> 235
        156 -> 201
        157 -> 242
        158 -> 221
        159 -> 127
        160 -> 82
        161 -> 154
        162 -> 70
        163 -> 90
        164 -> 169
        165 -> 74
        166 -> 6
        167 -> 168
        168 -> 17
        169 -> 64
        170 -> 142
        171 -> 196
        172 -> 16
        173 -> 254
        174 -> 18
        175 -> 213
        176 -> 15
        177 -> 144
        178 -> 238
        179 -> 4
        180 -> 141
        181 -> 79
        182 -> 103
        183 -> 101
        184 -> 86
        185 -> 87
        186 -> 115
        187 -> 29
        188 -> 135
        189 -> 167
        190 -> 83
        191 -> 165
        192 -> 102
        193 -> 158
        194 -> 2
        195 -> 233
        196 -> 106
        197 -> 10
        198 -> 131
        199 -> 219
        200 -> 156
        201 -> 177
        202 -> 21
        203 -> 60
        204 -> 157
        205 -> 185
        206 -> 194
        207 -> 217
        208 -> 97
        209 -> 113
        210 -> 163
        211 -> 178
        212 -> 32
        213 -> 195
        214 -> 234
        215 -> 138
        216 -> 75
        217 -> 81
        218 -> 153
        219 -> 33
        220 -> 38
        221 -> 85
        222 -> 120
        223 -> 69
        224 -> 226
        225 -> 34
        226 -> 145
        227 -> 22
        228 -> 95
        229 -> 124
        230 -> 46
        231 -> 78
        232 -> 199
        233 -> 105
        234 -> 232
        235 -> 181
        236 -> 159
        237 -> 244
        238 -> 162
        239 -> 109
        240 -> 183
        241 -> 130
        242 -> 50
        243 -> 42
        244 -> 63
        245 -> 133
        246 -> 134
        247 -> 45
        248 -> 193
        249 -> 125
        250 -> 255
        251 -> 210
        252 -> 41
        253 -> 80
        254 -> 247

        else -> 71
    }

    lowByteKey -= seedValue
    if (lowByteKey < 0) lowByteKey += 256

    highByteKey -= seedValue
    if (highByteKey < 0) highByteKey += 256

    for (i in enc.indices) {
        val encodedCode = enc[i].code
        if (i % 2 == 0) {
            enc[i] = (encodedCode xor lowByteKey).toChar()
            lowByteKey = (((lowByteKey shl 5) or (lowByteKey ushr 3)) xor enc[i].code) and 0xFF
        } else {
            enc[i] = (encodedCode xor highByteKey).toChar()
            highByteKey = (((highByteKey shl 5) or (highByteKey ushr 3)) xor enc[i].code) and 0xFF
        }
    }

    decryptedCache[idx] = String(enc).intern()
    return decryptedCache[idx]!!
}
