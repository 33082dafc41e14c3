package org.lorvenor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import java.awt.AWTEvent
import java.awt.Graphics
import java.awt.Point
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import kotlin.jvm.internal.Ref
import org.lorvenor.script.FakeScriptImpl
import org.lorvenor.script.Script
import org.lorvenor.script.interfaces.Arguments
import org.lorvenor.script.interfaces.Breaking
import org.lorvenor.script.interfaces.Ending
import org.lorvenor.script.interfaces.EventBlockingOverride
import org.lorvenor.script.interfaces.MousePainting
import org.lorvenor.script.interfaces.Painting
import org.lorvenor.script.interfaces.Pausing
import org.lorvenor.script.interfaces.PreEnding
import org.lorvenor.script.interfaces.Starting

/**
 * Hosts a running script and forwards lifecycle, paint and input events to the
 * optional interfaces the script implements.
 */
class ScriptHost(
    val script: Script,
    val state: ScriptBridge,
    val id: Int,
    val text: String,
) : PaintableWidget {
    private var painting: Painting? = script as? Painting
    private var mousePainting: MousePainting? = script as? MousePainting
    private var eventOverride: EventBlockingOverride? = script as? EventBlockingOverride
    private val items = mutableListOf<EventFilter>()
    private var stateHandler: ScriptEventSink? = null

    lateinit var client: Client

    fun setStateHandler(stateHandler: ScriptEventSink) {
        this.stateHandler = stateHandler
    }

    override fun bindContext(client: Client) {
        this.client = client
        state.attach(client)
    }

    override fun runWith(text: String) {
        state.attach(client)
        script.setFakeScript(createFakeScript())
        if (script is Arguments) {
            val args = HashMap<String, String>()
            args[decode(11889, -19663)] = text
            script.passArguments(args)
        }
        if (script is Starting) {
            script.onStart()
        }

        try {
            script.run()
        } finally {
            if (script is PreEnding) {
                script.onPreEnd()
            }

            client.scriptCallbacks().stopCallback()?.invoke()
            client.scriptCallbacks().endCallback()?.invoke()
            if (script is Ending) {
                script.onEnd()
            }

            painting = null
            mousePainting = null
            eventOverride = null
            items.clear()
            stateHandler = null
        }
    }

    override fun paint(canvas: Graphics) {
        if (painting != null) {
            painting!!.onPaint(canvas)
        }
    }

    val cursor = Point(0, 0)
    val noCursor = Point(-1, -1)

    override fun paintAt(canvas: Graphics, clientX: Int, clientY: Int) {
        if (mousePainting == null) {
            OverlayRenderer.paintDefault(this, canvas, clientX, clientY)
            return
        }

        cursor.x = clientX
        cursor.y = clientY
        mousePainting?.paintMouse(canvas, cursor, noCursor)
    }

    override fun handleEvent(event: AWTEvent): Boolean {
        if (eventOverride == null) {
            return false
        }

        if (event is MouseEvent) {
            val result = eventOverride?.overrideMouseEvent(event)
            return result === EventBlockingOverride.OVERRIDE_RETURN.DISMISS
        } else if (event is KeyEvent) {
            val result = eventOverride?.overrideKeyEvent(event)
            return result === EventBlockingOverride.OVERRIDE_RETURN.DISMISS
        }

        return false
    }

    override fun handleScriptEvent(token: Handle) {
        if (token == EventType.PAUSE) {
            if (script is Pausing) {
                script.onPause()
            }
        } else if (token == Sentinel.instance) {
            if (script is Pausing) {
                script.onResume()
            }
        } else if (token == Placeholder.instance) {
            if (script is Breaking) {
                script.onBreakEnd()
            }
        } else if (token is HandleValue) {
            if (script is Breaking) {
                script.onBreakStart(token.handle)
            }
        } else {
            throw NoWhenBranchMatchedException()
        }
    }

    override fun setItems(list: List<EventFilter>) {
        items.clear()
        items.addAll(list)
    }

    private fun createFakeScript(): FakeScriptImpl {
        val pausedFlag = Ref.BooleanRef()
        val blockingFlag = Ref.BooleanRef()
        val paintingsDirtyFlag = Ref.BooleanRef()

        return FakeScriptBridge(this, pausedFlag, blockingFlag, paintingsDirtyFlag)
    }

    override fun compose(composer: Composer, changed: Int) {
        OverlayRenderer.compose(this, composer, changed)
    }

    companion object {
        private val encoded = arrayOfNulls<String>(10)
        private val decoded = arrayOfNulls<String>(10)

        init {
            // Unpacks the two packed string tables into the encoded entries.
            var count = 0
            var blob = ""
            var length = blob.length
            var partLength = 3
            var pos = -1
            var key = 52
            var lastBlob = false
            if (blob.length > 0)
            while (true) {
                pos++
                val chars = blob.substring(pos, pos + partLength).toCharArray()
                for (j in chars.indices) {
                    val mask = when (j % 7) {
                        0 -> 101
                        1 -> 56
                        2 -> 62
                        3 -> 84
                        4 -> 100
                        5 -> 79
                        else -> 11
                    }
                    chars[j] = (chars[j].code xor (key xor mask)).toChar()
                }
                encoded[count++] = chars.concatToString().intern()
                pos += partLength
                if (pos < length) {
                    partLength = blob[pos].code
                } else if (lastBlob) {
                    break
                } else {
                    blob = ""
                    length = blob.length
                    partLength = 9
                    pos = -1
                    key = 29
                    lastBlob = true
                }
            }
        }

        // Decodes one entry of the packed string table, caching the result.
        private fun decode(key: Int, seed: Int): String {
            val i = (key xor 11892) and 0xFFFF
            if (encoded[i] == null) return ""
            if (decoded[i] == null) {
                val chars = encoded[i]!!.toCharArray()
                val b0 = chars[0].code and 0xFF
                val s = when (b0) {
                    0 -> 82
                    1 -> 92
                    2 -> 88
                    3 -> 74
                    4 -> 60
                    5 -> 35
                    6 -> 203
                    7 -> 47
                    8 -> 183
                    9 -> 138
                    10 -> 93
                    11 -> 97
                    12 -> 31
                    13 -> 62
                    14 -> 174
                    15 -> 227
                    16 -> 95
                    17 -> 232
                    18 -> 91
                    19 -> 218
                    20 -> 0
                    21 -> 56
                    22 -> 108
                    23 -> 78
                    24 -> 94
                    25 -> 159
                    26 -> 72
                    27 -> 45
                    28 -> 178
                    29 -> 10
                    30 -> 175
                    31 -> 51
                    32 -> 114
                    33 -> 59
                    34 -> 239
                    35 -> 216
                    36 -> 223
                    37 -> 226
                    38 -> 3
                    39 -> 214
                    40 -> 188
                    41 -> 137
                    42 -> 228
                    43 -> 162
                    44 -> 22
                    45 -> 61
                    46 -> 145
                    47 -> 122
                    48 -> 128
                    49 -> 14
                    50 -> 217
                    51 -> 104
                    52 -> 171
                    53 -> 225
                    54 -> 40
                    55 -> 111
                    56 -> 16
                    57 -> 170
                    58 -> 27
                    59 -> 165
                    60 -> 167
                    61 -> 197
                    62 -> 154
                    63 -> 219
                    64 -> 210
                    65 -> 55
                    66 -> 131
                    67 -> 46
                    68 -> 115
                    69 -> 243
                    70 -> 54
                    71 -> 7
                    72 -> 121
                    73 -> 113
                    74 -> 98
                    75 -> 206
                    76 -> 201
                    77 -> 109
                    78 -> 168
                    79 -> 248
                    80 -> 66
                    81 -> 211
                    82 -> 17
                    83 -> 136
                    84 -> 202
                    85 -> 34
                    86 -> 184
                    87 -> 196
                    88 -> 63
                    89 -> 244
                    90 -> 208
                    91 -> 247
                    92 -> 52
                    93 -> 110
                    94 -> 149
                    95 -> 249
                    96 -> 48
                    97 -> 119
                    98 -> 4
                    99 -> 103
                    100 -> 176
                    101 -> 152
                    102 -> 112
                    103 -> 254
                    104 -> 80
                    105 -> 205
                    106 -> 64
                    107 -> 36
                    108 -> 67
                    109 -> 234
                    110 -> 38
                    111 -> 222
                    112 -> 156
                    113 -> 77
                    114 -> 21
                    115 -> 229
                    116 -> 84
                    117 -> 207
                    118 -> 12
                    119 -> 132
                    120 -> 212
                    121 -> 8
                    122 -> 76
                    123 -> 134
                    124 -> 224
                    125 -> 195
                    126 -> 163
                    127 -> 143
                    128 -> 32
                    129 -> 231
                    130 -> 192
                    131 -> 83
                    132 -> 221
                    133 -> 106
                    134 -> 213
                    135 -> 151
                    136 -> 142
                    137 -> 28
                    138 -> 73
                    139 -> 125
                    140 -> 25
                    141 -> 190
                    142 -> 161
                    143 -> 99
                    144 -> 150
                    145 -> 86
                    146 -> 57
                    147 -> 33
                    148 -> 42
                    149 -> 189
                    150 -> 129
                    151 -> 107
                    152 -> 100
                    153 -> 89
                    154 -> 180
                    155 -> 118
                    156 -> 6
                    157 -> 133
                    158 -> 58
                    159 -> 24
                    160 -> 160
                    161 -> 41
                    162 -> 141
                    163 -> 242
                    164 -> 102
                    165 -> 44
                    166 -> 18
                    167 -> 199
                    168 -> 2
                    169 -> 177
                    170 -> 238
                    171 -> 26
                    172 -> 241
                    173 -> 23
                    174 -> 155
                    175 -> 198
                    176 -> 193
                    177 -> 15
                    178 -> 19
                    179 -> 185
                    180 -> 65
                    181 -> 169
                    182 -> 90
                    183 -> 255
                    184 -> 164
                    185 -> 37
                    186 -> 53
                    187 -> 30
                    188 -> 71
                    189 -> 79
                    190 -> 246
                    191 -> 237
                    192 -> 200
                    193 -> 220
                    194 -> 204
                    195 -> 240
                    196 -> 13
                    197 -> 5
                    198 -> 230
                    199 -> 139
                    200 -> 157
                    201 -> 181
                    202 -> 179
                    203 -> 39
                    204 -> 130
                    205 -> 81
                    206 -> 187
                    207 -> 75
                    208 -> 70
                    209 -> 116
                    210 -> 191
                    211 -> 105
                    212 -> 233
                    213 -> 147
                    214 -> 85
                    215 -> 194
                    216 -> 140
                    217 -> 236
                    218 -> 96
                    219 -> 186
                    220 -> 235
                    221 -> 127
                    222 -> 250
                    223 -> 252
                    224 -> 172
                    225 -> 173
                    226 -> 101
                    227 -> 135
                    228 -> 153
                    229 -> 209
                    230 -> 43
                    231 -> 87
                    232 -> 146
                    233 -> 117
                    234 -> 166
                    235 -> 126
                    236 -> 123
                    237 -> 144
                    238 -> 11
                    239 -> 251
                    240 -> 68
                    241 -> 253
                    242 -> 50
                    243 -> 1
                    244 -> 49
                    245 -> 215
                    246 -> 9
                    247 -> 120
                    248 -> 69
                    249 -> 182
                    250 -> 29
                    251 -> 124
                    252 -> 148
                    253 -> 245
                    254 -> 20
                    else -> 158
                }

                var a = (seed and 0xFF) - s
                if (a < 0) {
                    a += 256
                }

                var b = ((seed and 0xFFFF) ushr 8) - s
                if (b < 0) {
                    b += 256
                }

                var i2 = 0
                while (i2 < chars.size) {
                    val mod = i2 % 2
                    val next = chars[i2]
                    if (mod == 0) {
                        chars[i2] = (next.code xor a).toChar()
                        a = (((a shl 5) or (a ushr 3)) xor chars[i2].code) and 0xFF
                    } else {
                        chars[i2] = (next.code xor b).toChar()
                        b = (((b shl 5) or (b ushr 3)) xor chars[i2].code) and 0xFF
                    }
                    i2++
                }

                decoded[i] = chars.concatToString().intern()
            }

            return decoded[i]!!
        }
    }
}
