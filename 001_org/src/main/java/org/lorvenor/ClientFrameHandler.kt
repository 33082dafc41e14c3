package org.lorvenor

import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowPosition
import com.github.cliftonlabs.json_simple.JsonObject
import com.github.cliftonlabs.json_simple.Jsoner
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlinx.coroutines.channels.consumeEach
import kotlin.system.exitProcess

internal class ClientFrameHandler(
    private val owner: ChatClient,
    private val handlers: List<ScriptHandler>,
    private val config: TaskInput,
) {
    suspend fun run() {
        val channel = ChatClient.hub(owner).receiver()
        channel.consumeEach { frame ->
            if (frame is Frame.Text) {
                val s = frame.readText()
                applyWindowCommand(s)
                handleMessage(s)
            } else {
                println(decodeString(20141, -32461) + frame)
            }
        }
    }

    private fun applyWindowCommand(s: String) {
        if (s == decodeString(20142, -26626)) {
            WindowSizeHolder.instance.windowState.isMinimized = true
        } else if (s == decodeString(20132, 17931)) {
            WindowSizeHolder.instance.windowState.isMinimized = false
        } else if (s == decodeString(20128, -20594)) {
            exitProcess(0)
        } else if (s.startsWith(decodeString(20143, -20478))) {
            val parts = s.split("")
            val x = parts[1].toInt()
            val y = parts[2].toInt()
            WindowSizeHolder.instance.windowState.position = WindowPosition(x.dp, y.dp)
        } else if (s.startsWith(decodeString(20140, 24746))) {
            val parts = s.split("")
            val x = parts[1].toInt()
            val y = parts[2].toInt()
            WindowSizeHolder.instance.windowState.size = DpSize(x.dp, y.dp)
        }
    }

    private suspend fun handleMessage(s: String) {
        val message = runCatching {
            val parsed = Jsoner.deserialize(s) as JsonObject
            Message.fromEntry(parsed)
        }.getOrNull()
        if (message == null) {
            println(decodeString(20133, -28226) + s)
            return
        }
        try {
            val requestEntry = message.entry as? JsonObject
            val handler = handlers.find { it.name == message.target }
            if (handler != null) {
                val result = runCatching {
                    handler.createResult(config, requestEntry)
                }.getOrElse { failure ->
                    when (failure) {
                        is CodedException -> ErrorResult(
                            ErrorRenderable(
                                failure.code,
                                failure.detail
                            )
                        )

                        else -> ErrorResult(ErrorRenderable(-1, decodeString(20135, -28730)))
                    }
                }
                when (result) {
                    is ErrorResult -> {
                        val channel = ChatClient.hub(owner).sender()
                        channel.send(MessagePacket(message.source, null, result.payload).encode())
                    }
                    is ReplyResult -> {
                        val channel = ChatClient.hub(owner).sender()
                        channel.send(MessagePacket(message.source, result.payload, null).encode())
                    }
                }
            }
        } catch (e: Exception) {
            println(decodeString(20139, 17816) + message)
            e.printStackTrace()
            val channel = ChatClient.hub(owner).sender()
            channel.send(MessagePacket(message.source, null, decodeString(20137, 25034) + e.message).encode())
        }
    }

    companion object {
        private var encodedStrings: Array<String?> = arrayOfNulls<String>(0)
        private var decodedStrings: Array<String?> = arrayOfNulls<String>(0)
        private fun decodeString(index: Int, seed: Int): String {
            val slot = (index xor 20140) and 0xFFFF
            if (encodedStrings[slot] == null) return ""
            if (decodedStrings[slot] == null) {
                val chars = encodedStrings[slot]!!.toCharArray()
                val keyBase = when (chars[0].code and 0xff) {
                    0 -> 129
                    1 -> 14
                    2 -> 112
                    3 -> 250
                    4 -> 145
                    5 -> 141
                    6 -> 238
                    7 -> 108
                    8 -> 210
                    9 -> 175
                    10 -> 19
                    11 -> 46
                    12 -> 123
                    13 -> 136
                    14 -> 100
                    15 -> 122
                    16 -> 26
                    17 -> 219
                    18 -> 66
                    19 -> 115
                    20 -> 65
                    21 -> 131
                    22 -> 77
                    23 -> 159
                    24 -> 73
                    25 -> 195
                    26 -> 204
                    27 -> 154
                    28 -> 168
                    29 -> 114
                    30 -> 89
                    31 -> 88
                    32 -> 207
                    33 -> 1
                    34 -> 186
                    35 -> 4
                    36 -> 194
                    37 -> 62
                    38 -> 213
                    39 -> 132
                    40 -> 125
                    41 -> 102
                    42 -> 121
                    43 -> 236
                    44 -> 167
                    45 -> 199
                    46 -> 2
                    47 -> 150
                    48 -> 83
                    49 -> 35
                    50 -> 206
                    51 -> 172
                    52 -> 249
                    53 -> 226
                    54 -> 18
                    55 -> 6
                    56 -> 10
                    57 -> 242
                    58 -> 64
                    59 -> 67
                    60 -> 177
                    61 -> 139
                    62 -> 144
                    63 -> 192
                    64 -> 153
                    65 -> 248
                    66 -> 230
                    67 -> 24
                    68 -> 85
                    69 -> 33
                    70 -> 36
                    71 -> 245
                    72 -> 126
                    73 -> 37
                    74 -> 118
                    75 -> 244
                    76 -> 55
                    77 -> 68
                    78 -> 193
                    79 -> 109
                    80 -> 170
                    81 -> 72
                    82 -> 124
                    83 -> 52
                    84 -> 87
                    85 -> 127
                    86 -> 15
                    87 -> 80
                    88 -> 202
                    89 -> 183
                    90 -> 191
                    91 -> 116
                    92 -> 34
                    93 -> 107
                    94 -> 147
                    95 -> 22
                    96 -> 188
                    97 -> 49
                    98 -> 27
                    99 -> 130
                    100 -> 187
                    101 -> 214
                    102 -> 51
                    103 -> 5
                    104 -> 79
                    105 -> 7
                    106 -> 149
                    107 -> 78
                    108 -> 110
                    109 -> 58
                    110 -> 113
                    111 -> 227
                    112 -> 212
                    113 -> 142
                    114 -> 23
                    115 -> 182
                    116 -> 43
                    117 -> 42
                    118 -> 71
                    119 -> 101
                    120 -> 176
                    121 -> 103
                    122 -> 158
                    123 -> 12
                    124 -> 223
                    125 -> 217
                    126 -> 208
                    127 -> 138
                    128 -> 50
                    129 -> 152
                    130 -> 235
                    131 -> 146
                    132 -> 237
                    133 -> 91
                    134 -> 197
                    135 -> 247
                    136 -> 92
                    137 -> 59
                    138 -> 111
                    139 -> 137
                    140 -> 234
                    141 -> 60
                    142 -> 205
                    143 -> 143
                    144 -> 233
                    145 -> 157
                    146 -> 81
                    147 -> 189
                    148 -> 134
                    149 -> 8
                    150 -> 90
                    151 -> 97
                    152 -> 17
                    153 -> 209
                    154 -> 229
                    155 -> 200
                    156 -> 156
                    157 -> 222
                    158 -> 163
                    159 -> 128
                    160 -> 133
                    161 -> 166
                    162 -> 53
                    163 -> 253
                    164 -> 162
                    165 -> 240
                    166 -> 28
                    167 -> 178
                    168 -> 254
                    169 -> 56
                    170 -> 98
                    171 -> 105
                    172 -> 45
                    173 -> 221
                    174 -> 224
                    175 -> 39
                    176 -> 9
                    177 -> 47
                    178 -> 239
                    179 -> 25
                    180 -> 216
                    181 -> 241
                    182 -> 231
                    183 -> 164
                    184 -> 57
                    185 -> 104
                    186 -> 95
                    187 -> 20
                    188 -> 32
                    189 -> 220
                    190 -> 3
                    191 -> 252
                    192 -> 198
                    193 -> 251
                    194 -> 179
                    195 -> 76
                    196 -> 232
                    197 -> 16
                    198 -> 228
                    199 -> 120
                    200 -> 184
                    201 -> 246
                    202 -> 48
                    203 -> 61
                    204 -> 0
                    205 -> 135
                    206 -> 38
                    207 -> 106
                    208 -> 201
                    209 -> 41
                    210 -> 54
                    211 -> 86
                    212 -> 30
                    213 -> 173
                    214 -> 94
                    215 -> 161
                    216 -> 171
                    217 -> 169
                    218 -> 190
                    219 -> 82
                    220 -> 185
                    221 -> 70
                    222 -> 75
                    223 -> 180
                    224 -> 155
                    225 -> 29
                    226 -> 117
                    227 -> 31
                    228 -> 160
                    229 -> 44
                    230 -> 181
                    231 -> 84
                    232 -> 63
                    233 -> 151
                    234 -> 119
                    235 -> 211
                    236 -> 96
                    237 -> 40
                    238 -> 196
                    239 -> 140
                    240 -> 148
                    241 -> 165
                    242 -> 93
                    243 -> 99
                    244 -> 174
                    245 -> 69
                    246 -> 255
                    247 -> 11
                    248 -> 218
                    249 -> 215
                    250 -> 21
                    251 -> 225
                    252 -> 13
                    253 -> 203
                    254 -> 243
                    else -> 74
                }
                var evenKey = (seed and 0xff) - keyBase
                var oddKey = ((seed and 0xffff) ushr 8) - keyBase
                if (evenKey < 0) {
                    evenKey += 256
                }
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (pos in chars.indices) {
                    if (pos % 2 == 0) {
                        chars[pos] = (chars[pos].code xor evenKey).toChar()
                        evenKey = (chars[pos].code xor ((evenKey shl 5) or (evenKey ushr 3))) and 0xff
                    } else {
                        chars[pos] = (chars[pos].code xor oddKey).toChar()
                        oddKey = (chars[pos].code xor ((oddKey shl 5) or (oddKey ushr 3))) and 0xff
                    }
                }
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }

        init {
            // Two blobs of length-prefixed chunks; each chunk is XOR-ed with the blob key and a 7-step pattern
            val unpackedTable = arrayOfNulls<String>(13)
            var j = 0
            var blob = ""
            var chunkLength = 5
            var key = 51
            var pos = -1
            var lastBlob = false
            if (blob.length > 0)
            while (true) {
                pos++
                val chars = blob.substring(pos, pos + chunkLength).toCharArray()
                var l = 0
                do {
                    val step = when (l % 7) {
                        0 -> 118
                        1 -> 89
                        2 -> 104
                        3 -> 41
                        4 -> 107
                        5 -> 112
                        else -> 8
                    }
                    chars[l] = (chars[l].code xor (key xor step)).toChar()
                    l++
                } while (l < chars.size)
                unpackedTable[j++] = String(chars).intern()
                pos += chunkLength
                if (pos < blob.length) {
                    chunkLength = blob[pos].code
                    continue
                }
                if (lastBlob) {
                    break
                }
                blob = ""
                chunkLength = 14
                key = 116
                pos = -1
                lastBlob = true
            }
            encodedStrings = unpackedTable
            decodedStrings = arrayOfNulls(13)
        }
    }
}
