/*
 * Wraps a script so it can run under a host: a client is bound first, then runWith attaches the
 * bridge, lets the script fill a fresh config, may switch off the first toggle overlay among the
 * stored filters, runs the script and then fires the client's execute callbacks. Script lifecycle
 * tokens are routed to callbacks on the bound client, and AWT events are always reported as not
 * handled. A companion object builds a seven-slot string table once, at class load, and decodes
 * its entries on demand into a parallel cache. bindContext must run before runWith or
 * handleScriptEvent, because both read the lateinit context.
 */
package org.lorvenor

import org.lorvenor.script.sdk.script.ScriptConfig
import org.lorvenor.script.sdk.script.LorvenorScript
import java.awt.AWTEvent

/**
 * Handles a [LorvenorScript]'s lifecycle events and configures it accordingly
 */
class SdkScriptHost(private val script: LorvenorScript, private val state: ScriptBridge) : SdkHost {

    /**
     * Set only by bindContext; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Client
    /**
     * Replaced wholesale by setItems; runWith searches it in list order.
     */
    private val components = mutableListOf<EventFilter>()

    override fun runWith(args: String) {
        // The bridge is attached again here, even though bindContext already attached it, so each
        // run starts from the current context.
        state.attach(context)
        val config = ScriptConfig()
        script.configure(config)

        // The script's configure call decides this flag; when it is off, a message is logged and
        // an overlay is disabled before the script starts.
        if (!config.isRandomsAndLoginHandlerEnabled) {
            context.logger.log(decodeString(-5662, 12277))
            // find { true } picks the first ToggleOverlay in the order setItems stored them. If
            // there is none, or its enabled holder is null, the safe calls skip the set and
            // nothing changes.
            components.filterIsInstance<ToggleOverlay>().find { true }?.enabled?.set(false)
        }

        // The finally block makes both callbacks run whether execute returns or throws; an
        // exception still propagates after they run.
        try {
            script.execute(args)
        } finally {
            // Each callback is optional and is skipped when null. They run in this order, after
            // the script has finished.
            context.callbacks.beforeExecute?.invoke()
            context.callbacks.afterExecute?.invoke()
        }
    }

    /**
     * Always returns false, so AWT events pass through to other handlers untouched.
     */
    override fun handleEvent(e: AWTEvent) : Boolean {
        return false
    }

    override fun handleScriptEvent(token: Handle) {
        // A HandleValue token forwards its handle. The three singleton tokens are matched by
        // equality and each fires the callback listed beside it. Any other token is ignored, as is
        // any matched case whose callback is null.
        when (token) {
            is HandleValue -> context.callbacks.onHandle?.invoke(token.handle)
            EventType.PAUSE -> context.callbacks.onStart?.invoke()
            Sentinel.instance -> context.callbacks.onStop?.invoke()
            Placeholder.instance -> context.callbacks.onPause?.invoke()
            else -> {}
        }
    }

    /**
     * Must be called before runWith or handleScriptEvent. Calling it again rebinds the host and
     * re-attaches the bridge to the new client.
     */
    override fun bindContext(client: Client) {
        context = client
        state.attach(context)
    }

    override fun setItems(items: List<EventFilter>) {
        // Clearing first means duplicates from earlier calls never build up; the new list fully
        // replaces the old one.
        components.clear()
        components.addAll(items)
    }

    companion object {
        const val ID: Int = 8

        /**
         * Holds packed entries after class init; a slot stays null if the packed tables supplied
         * fewer than seven entries.
         */
        private val encodedStrings: Array<String?>
        /**
         * Lazily filled cache, indexed the same way as encodedStrings.
         */
        private val decodedStrings: Array<String?>

        init {
            // Seven slots: a packed source holding more than seven entries in total would overflow
            // with ArrayIndexOutOfBoundsException.
            val table = arrayOfNulls<String>(7)
            var count = 0
            // Each packed table holds length-prefixed entries; the first entry's length is given separately
            for ((packed, firstLength, seed) in listOf(Triple("", 4, 101), Triple("", 9, 121))) {
                // Example walk: with firstLength 4, chars 0..3 form the first entry. The char at 4
                // gives the next length n, and that entry is read from chars 5 to 4+n.
                var length = firstLength
                var position = 0
                // A packed table with no characters is skipped entirely and adds no entries.
                if (packed.length > 0)
                while (true) {
                    // Throws StringIndexOutOfBoundsException if a length prefix runs past the end
                    // of the packed string.
                    val chars = packed.substring(position, position + length).toCharArray()
                    for (i in chars.indices) {
                        // The mask repeats every seven characters and restarts at each entry,
                        // because i counts from zero within the chunk.
                        val mask = when (i % 7) {
                            0 -> 70
                            1 -> 119
                            2 -> 90
                            3 -> 23
                            4 -> 124
                            5 -> 109
                            else -> 28
                        }
                        // Each character is XORed with the table's seed combined with the
                        // positional mask.
                        chars[i] = (chars[i].code xor (seed xor mask)).toChar()
                    }
                    // count carries over between the two packed tables, so the second table's
                    // entries follow the first table's entries in the same array.
                    table[count++] = String(chars).intern()
                    position += length
                    if (position >= packed.length) break
                    // The length prefix is a raw char code, so a single char can describe an entry
                    // up to 65535 chars long.
                    length = packed[position].code
                    position++
                }
            }
            encodedStrings = table
            decodedStrings = arrayOfNulls(7)
        }

        // Decodes an entry of the string table once and caches the result
        private fun decodeString(id: Int, key: Int): String {
            // Only the low 16 bits of the mixed id are used as the index. Any result of 7 or more
            // throws ArrayIndexOutOfBoundsException.
            val index = (id xor 0xffffe9e3.toInt()) and 0xffff
            // A slot that was never filled yields an empty string and is not cached.
            if (encodedStrings[index] == null) return ""
            // Each slot is decoded at most once; later calls return the interned cached string.
            if (decodedStrings[index] == null) {
                val chars = encodedStrings[index]!!.toCharArray()
                // The low byte of the first stored char selects a shift from this 256-case lookup,
                // and that shift offsets both starting keys.
                val shift = when (chars[0].code and 0xff) {
                    0 -> 36
                    1 -> 19
                    2 -> 81
                    3 -> 214
                    4 -> 125
                    5 -> 235
                    6 -> 156
                    7 -> 154
                    8 -> 213
                    9 -> 62
                    10 -> 159
                    11 -> 167
                    12 -> 60
                    13 -> 219
                    14 -> 45
                    15 -> 165
                    16 -> 230
                    17 -> 241
                    18 -> 240
                    19 -> 255
                    20 -> 175
                    21 -> 157
                    22 -> 51
                    23 -> 69
                    24 -> 57
                    25 -> 151
                    26 -> 177
                    27 -> 141
                    28 -> 8
                    29 -> 90
                    30 -> 251
                    31 -> 80
                    32 -> 7
                    33 -> 216
                    34 -> 192
                    35 -> 23
                    36 -> 210
                    37 -> 100
                    38 -> 137
                    39 -> 239
                    40 -> 253
                    41 -> 168
                    42 -> 133
                    43 -> 134
                    44 -> 113
                    45 -> 233
                    46 -> 78
                    47 -> 116
                    48 -> 71
                    49 -> 201
                    50 -> 117
                    51 -> 148
                    52 -> 58
                    53 -> 121
                    54 -> 186
                    55 -> 35
                    56 -> 211
                    57 -> 5
                    58 -> 110
                    59 -> 254
                    60 -> 67
                    61 -> 130
                    62 -> 99
                    63 -> 87
                    64 -> 54
                    65 -> 64
                    66 -> 73
                    67 -> 25
                    68 -> 247
                    69 -> 106
                    70 -> 61
                    71 -> 119
                    72 -> 93
                    73 -> 224
                    74 -> 56
                    75 -> 75
                    76 -> 112
                    77 -> 127
                    78 -> 47
                    79 -> 215
                    80 -> 190
                    81 -> 166
                    82 -> 155
                    83 -> 226
                    84 -> 217
                    85 -> 172
                    86 -> 89
                    87 -> 150
                    88 -> 95
                    89 -> 179
                    90 -> 11
                    91 -> 21
                    92 -> 220
                    93 -> 123
                    94 -> 218
                    95 -> 196
                    96 -> 163
                    97 -> 152
                    98 -> 3
                    99 -> 38
                    100 -> 144
                    101 -> 243
                    102 -> 27
                    103 -> 10
                    104 -> 105
                    105 -> 111
                    106 -> 208
                    107 -> 94
                    108 -> 245
                    109 -> 232
                    110 -> 109
                    111 -> 97
                    112 -> 14
                    113 -> 43
                    114 -> 138
                    115 -> 98
                    116 -> 76
                    117 -> 203
                    118 -> 140
                    119 -> 122
                    120 -> 91
                    121 -> 15
                    122 -> 96
                    123 -> 158
                    124 -> 238
                    125 -> 37
                    126 -> 139
                    127 -> 28
                    128 -> 195
                    129 -> 143
                    130 -> 194
                    131 -> 85
                    132 -> 209
                    133 -> 46
                    134 -> 124
                    135 -> 145
                    136 -> 153
                    137 -> 79
                    138 -> 252
                    139 -> 246
                    140 -> 135
                    141 -> 83
                    142 -> 22
                    143 -> 18
                    144 -> 66
                    145 -> 6
                    146 -> 250
                    147 -> 82
                    148 -> 236
                    149 -> 13
                    150 -> 242
                    151 -> 49
                    152 -> 249
                    153 -> 228
                    154 -> 187
                    155 -> 77
                    156 -> 200
                    157 -> 142
                    158 -> 178
                    159 -> 114
                    160 -> 115
                    161 -> 70
                    162 -> 146
                    163 -> 59
                    164 -> 2
                    165 -> 108
                    166 -> 9
                    167 -> 31
                    168 -> 174
                    169 -> 1
                    170 -> 4
                    171 -> 244
                    172 -> 204
                    173 -> 24
                    174 -> 197
                    175 -> 181
                    176 -> 223
                    177 -> 184
                    178 -> 189
                    179 -> 170
                    180 -> 182
                    181 -> 126
                    182 -> 205
                    183 -> 48
                    184 -> 102
                    185 -> 161
                    186 -> 44
                    187 -> 131
                    188 -> 199
                    189 -> 162
                    190 -> 237
                    191 -> 229
                    192 -> 231
                    193 -> 234
                    194 -> 104
                    195 -> 12
                    196 -> 0
                    197 -> 50
                    198 -> 34
                    199 -> 147
                    200 -> 41
                    201 -> 53
                    202 -> 33
                    203 -> 225
                    204 -> 68
                    205 -> 40
                    206 -> 88
                    207 -> 26
                    208 -> 185
                    209 -> 39
                    210 -> 188
                    211 -> 206
                    212 -> 193
                    213 -> 42
                    214 -> 107
                    215 -> 86
                    216 -> 132
                    217 -> 30
                    218 -> 221
                    219 -> 101
                    220 -> 65
                    221 -> 198
                    222 -> 164
                    223 -> 55
                    224 -> 63
                    225 -> 17
                    226 -> 160
                    227 -> 29
                    228 -> 118
                    229 -> 103
                    230 -> 92
                    231 -> 227
                    232 -> 74
                    233 -> 16
                    234 -> 120
                    235 -> 72
                    236 -> 222
                    237 -> 248
                    238 -> 173
                    239 -> 32
                    240 -> 202
                    241 -> 180
                    242 -> 183
                    243 -> 128
                    244 -> 191
                    245 -> 171
                    246 -> 207
                    247 -> 169
                    248 -> 176
                    249 -> 84
                    250 -> 20
                    251 -> 149
                    252 -> 52
                    253 -> 129
                    254 -> 136
                    else -> 212
                }
                // Example: key 0x1234 with shift 0x40 gives 0x34 - 0x40 = -12, which the next step
                // wraps to 244.
                var evenKey = (key and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                // The second byte of key seeds the odd positions; for key 0x1234 that byte is
                // 0x12, before the shift is subtracted.
                var oddKey = ((key and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions are decoded by two independent running keys.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // The key rotates right by 3 within eight bits, then mixes in the decoded
                        // char. For example, 0x01 becomes 0x20 before that mix, so each output
                        // char affects how the next char at the same parity is decoded.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // Interning makes repeated lookups of the same slot return one shared instance.
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }
    }
}
