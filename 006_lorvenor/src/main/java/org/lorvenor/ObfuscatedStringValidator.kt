/*
 * Implements a ClassCheck that finds a static method in a class whose name the tag parser matches
 * against a stored key, reports that method to the collector, and then scans its instructions.
 * Annotation instructions tagged 25, 48 and 17 each start one of three row checks. Each check
 * queries instruction rows through the shared query context, picks the shortest row that qualifies
 * and reports some of its instructions. verify returns true only when all three checks have
 * succeeded at least once. Labels and the key come from decryptString, which reads a table built
 * once in the companion init block and caches each decoded entry.
 */
package org.lorvenor

import java.lang.reflect.Modifier
import org.AbstractInstruction
import org.Annotation
import org.Instruction
import org.objectweb.asm.Opcodes

class ObfuscatedStringValidator : ClassCheck {
    /**
     * Key handed to tagParser.matchesKey when choosing the method; it is computed once per
     * instance, after the companion table exists.
     */
    private val owner: String = decryptString(15879, 16340)

    /**
     * Returns false at once when no static method matches. Otherwise the result depends only on
     * the three flags set during the scan. CheckSupport.lookupStrings is called before any
     * matching is done.
     */
    override fun verify(clazz: org.ObfuscatedClass, collector: ResultCollector): Boolean {
        CheckSupport.lookupStrings()
        // firstOrNull takes the first static method, in the order of clazz.methods, whose name
        // matches owner; any later match is ignored.
        val method = clazz.methods
                .firstOrNull {
                    Modifier.isStatic(it.access) &&
                            Parsers.tagParser.matchesKey(owner, it.name)
                } ?: return false

        // The method is reported before any check runs, so the collector receives it even when
        // verify later returns false.
        collector.onMethod(decryptString(15883, -18433), clazz, method)

        // setup success tracking
        var firstCheckSuccess = false
        var secondCheckSuccess = false
        var thirdCheckSuccess = false

        // each check runs on matching tagged instructions until it has succeeded once
        for (insn in method.instructions.iterator()) {
            // Instructions other than Annotation are skipped, so only tagged entries reach the
            // checks.
            if (insn !is Annotation) continue

            // Any other tag is ignored. Once a flag is true its check is not called again, so each
            // check reports to the collector at most once per verify call, even when several
            // annotations share a tag.
            when (insn.tag) {
                25 -> {
                    if (!firstCheckSuccess && checkFirst(clazz, method, insn, collector)) firstCheckSuccess = true
                }
                48 -> {
                    if (!secondCheckSuccess && checkSecond(clazz, method, insn, collector)) secondCheckSuccess = true
                }
                17 -> {
                    if (!thirdCheckSuccess && checkThird(clazz, method, insn, collector)) thirdCheckSuccess = true
                }
            }
        }

        // A method that lacks one of the three tags, or whose check never finds a qualifying row,
        // yields false.
        return firstCheckSuccess && secondCheckSuccess && thirdCheckSuccess
    }

    /**
     * Pool-level checking is passed to CheckSupport along with this check instance.
     */
    override fun verifyContext(pool: ClassPool, collector: ResultCollector): Boolean = CheckSupport.check(this, pool, collector)

    /**
     * Keeps PUTSTATIC rows of at least two instructions and, among rows whose first two values
     * equal the expected pair, takes the shortest; its second instruction is reported. Each
     * element is cast to Instruction, so a row holding any other AbstractInstruction type throws
     * ClassCastException.
     */
    private fun checkFirst(clazz: org.ObfuscatedClass, method: org.ObfuscatedMethod, insn: Annotation, collector: ResultCollector): Boolean {
        val candidateRows = rowsOf(clazz, method, insn, Opcodes.PUTSTATIC)
                .filter { it.size >= 2 }
                .map { row -> row.map { it as Instruction } }
        // On ties minByOrNull keeps the first shortest row. With no match the check returns false
        // and the flag stays unset, so a later annotation tagged 25 gets another attempt.
        val row = candidateRows.filter {
            it[0].value == "" && it[1].value == decryptString(15877, -17306)
        }.minByOrNull { it.size } ?: return false

        collector.onInstruction(decryptString(15874, -26568), row[1])

        return true
    }

    /**
     * Unlike checkFirst, this trims each PUTSTATIC row to the instructions whose value equals the
     * compared literal before checking size. For example, a row of 10 instructions with 6 matching
     * values is kept with size 6, and a row with 8 matching values is kept with size 8. The
     * 6-element row wins, and its third kept instruction is reported. A long row with fewer than
     * six matching values is dropped.
     */
    private fun checkSecond(clazz: org.ObfuscatedClass, method: org.ObfuscatedMethod, insn: Annotation, collector: ResultCollector): Boolean {
        val candidateRows = rowsOf(clazz, method, insn, Opcodes.PUTSTATIC)
                .map { row -> row.map { it as Instruction } }
                .map { row -> row.filter { it.value == "" } }
                .filter { it.size >= 6 }
        val row = candidateRows.minByOrNull { it.size } ?: return false

        collector.onInstruction(decryptString(15885, 26944), row[2])

        return true
    }

    /**
     * Works like checkSecond but on GETSTATIC rows and with a minimum of three kept instructions.
     * That minimum guarantees index 2 exists when the first and third kept instructions are
     * reported under two separate labels.
     */
    private fun checkThird(clazz: org.ObfuscatedClass, method: org.ObfuscatedMethod, insn: Annotation, collector: ResultCollector): Boolean {
        val candidateRows = rowsOf(clazz, method, insn, Opcodes.GETSTATIC)
                .map { row -> row.map { it as Instruction } }
                .map { row -> row.filter { it.value == "" } }
                .filter { it.size >= 3 }
        val row = candidateRows.minByOrNull { it.size } ?: return false

        collector.onInstruction(decryptString(15876, 9983), row[0])
        collector.onInstruction(decryptString(15884, -3227), row[2])

        return true
    }

    // queried instruction rows for the given selector, each one flattened
    private fun rowsOf(
            clazz: org.ObfuscatedClass, method: org.ObfuscatedMethod, insn: Annotation, selector: Int
    ): List<List<AbstractInstruction>> = Queries.context.runeliteClient()
            .query(clazz, method, insn)
            .select(intArrayOf(selector))
            .execute()
            .toList()
            .map { it.flatten() }

    /**
     * Table state shared by every instance. The init block fills it when the class is initialised,
     * so it is ready before any instance computes owner.
     */
    companion object {
        var counter: Int = 0

        /**
         * Raw entries, indexed by the slot that decryptString computes. A null entry makes
         * decryptString return before any decoding or caching.
         */
        private val strings: Array<String?>

        /**
         * Decoded results, with the same size and indexing as strings. A slot is filled on its
         * first request and reused after that.
         */
        private val decoded: Array<String?>

        // unpacks the encoded string table; each segment is preceded by its length
        init {
            // Fourteen slots. Every id used in this class maps below 14; for example, 15874 xor
            // 0x3e0f is 13.
            val table = arrayOfNulls<String>(14)
            var strIndex = 0
            var rawStr = ""
            var rawLength = "".length
            var ulen = 'I'.code
            var jstart = -1
            var istart = 70
            var secondPart = false

            // The whole unpacking loop is guarded by a length check on the encoded text; when it
            // is skipped, every slot in the table stays null.
            if (rawStr.length > 0)
            while (true) {
                // jstart starts one before the segment and is incremented first, so the length
                // character itself is never decoded. ulen then gives the number of characters that
                // follow.
                jstart++
                val stringBytesToDecrypt = rawStr.substring(jstart, jstart + ulen).toCharArray()

                var idx = 0
                do {
                    // Keys cycle every seven positions; for example, idx 9 uses the key for
                    // position 2.
                    val key = when (idx % 7) {
                        0 -> 101
                        1 -> 86
                        2 -> 7
                        3 -> 7
                        4 -> 64
                        5 -> 50
                        else -> 106
                    }
                    // Each character is XORed with istart combined with the positional key, so the
                    // two parts, with istart 70 and 35, mask the same position differently.
                    stringBytesToDecrypt[idx] = (stringBytesToDecrypt[idx].code xor (istart xor key)).toChar()
                    idx++
                } while (idx < stringBytesToDecrypt.size)

                // Entries are stored in order, one slot per decoded segment, and interned so equal
                // entries share an instance.
                table[strIndex++] = String(stringBytesToDecrypt).intern()

                // After the segment, jstart points at the next length character. If it is still
                // inside the text, that character's code becomes the next ulen, and the increment
                // at the top of the loop steps past it.
                jstart += ulen
                if (jstart < rawLength) {
                    ulen = rawStr[jstart].code
                    continue
                }
                // When the first part runs out, the state is reset for a second part with its own
                // text, initial length and istart. The loop ends when the second part runs out.
                if (secondPart) break

                rawStr = ""
                rawLength = "".length
                ulen = '\r'.code
                jstart = -1
                istart = 35
                secondPart = true
            }
            // Both arrays are assigned only here, after unpacking, so they are set before any
            // decryptString call.
            strings = table
            decoded = arrayOfNulls(14)
        }

        /**
         * Maps id to a slot by XOR with 0x3e0f masked to 16 bits; for example, 15879 gives slot 8.
         * The result is cached per slot, so seed only affects the first decode of each slot, and a
         * later call with another seed gets the cached value.
         */
        private fun decryptString(id: Int, seed: Int): String {
            val index = (id xor 0x3e0f) and 0xffff
            if (strings[index] == null) return ""
            if (decoded[index] == null) {
                val chars = strings[index]!!.toCharArray()
                // The low byte of the first raw character selects a base value from a 256-way
                // lookup, with 255 falling to the else branch. The first character is then decoded
                // along with all the others.
                val key = when (chars[0].code and 0xff) {
                    0 -> 124
                    1 -> 175
                    2 -> 92
                    3 -> 115
                    4 -> 173
                    5 -> 132
                    6 -> 182
                    7 -> 126
                    8 -> 98
                    9 -> 187
                    10 -> 16
                    11 -> 188
                    12 -> 196
                    13 -> 20
                    14 -> 242
                    15 -> 203
                    16 -> 143
                    17 -> 159
                    18 -> 110
                    19 -> 47
                    20 -> 19
                    21 -> 56
                    22 -> 26
                    23 -> 254
                    24 -> 185
                    25 -> 76
                    26 -> 229
                    27 -> 13
                    28 -> 113
                    29 -> 119
                    30 -> 78
                    31 -> 220
                    32 -> 163
                    33 -> 46
                    34 -> 73
                    35 -> 5
                    36 -> 246
                    37 -> 194
                    38 -> 102
                    39 -> 210
                    40 -> 55
                    41 -> 94
                    42 -> 167
                    43 -> 247
                    44 -> 81
                    45 -> 142
                    46 -> 8
                    47 -> 64
                    48 -> 36
                    49 -> 53
                    50 -> 251
                    51 -> 12
                    52 -> 83
                    53 -> 238
                    54 -> 178
                    55 -> 171
                    56 -> 101
                    57 -> 131
                    58 -> 231
                    59 -> 128
                    60 -> 120
                    61 -> 63
                    62 -> 37
                    63 -> 127
                    64 -> 252
                    65 -> 80
                    66 -> 248
                    67 -> 209
                    68 -> 234
                    69 -> 43
                    70 -> 211
                    71 -> 216
                    72 -> 40
                    73 -> 206
                    74 -> 0
                    75 -> 11
                    76 -> 134
                    77 -> 139
                    78 -> 100
                    79 -> 212
                    80 -> 71
                    81 -> 224
                    82 -> 186
                    83 -> 85
                    84 -> 244
                    85 -> 200
                    86 -> 149
                    87 -> 111
                    88 -> 147
                    89 -> 208
                    90 -> 4
                    91 -> 21
                    92 -> 97
                    93 -> 2
                    94 -> 62
                    95 -> 219
                    96 -> 66
                    97 -> 189
                    98 -> 174
                    99 -> 217
                    100 -> 48
                    101 -> 38
                    102 -> 145
                    103 -> 82
                    104 -> 29
                    105 -> 22
                    106 -> 183
                    107 -> 59
                    108 -> 129
                    109 -> 213
                    110 -> 18
                    111 -> 214
                    112 -> 218
                    113 -> 170
                    114 -> 207
                    115 -> 77
                    116 -> 204
                    117 -> 84
                    118 -> 144
                    119 -> 241
                    120 -> 136
                    121 -> 223
                    122 -> 117
                    123 -> 237
                    124 -> 108
                    125 -> 50
                    126 -> 30
                    127 -> 39
                    128 -> 90
                    129 -> 106
                    130 -> 91
                    131 -> 138
                    132 -> 33
                    133 -> 184
                    134 -> 23
                    135 -> 70
                    136 -> 243
                    137 -> 51
                    138 -> 65
                    139 -> 164
                    140 -> 42
                    141 -> 104
                    142 -> 140
                    143 -> 41
                    144 -> 109
                    145 -> 250
                    146 -> 28
                    147 -> 225
                    148 -> 176
                    149 -> 75
                    150 -> 180
                    151 -> 249
                    152 -> 7
                    153 -> 236
                    154 -> 245
                    155 -> 228
                    156 -> 99
                    157 -> 221
                    158 -> 157
                    159 -> 150
                    160 -> 88
                    161 -> 162
                    162 -> 114
                    163 -> 193
                    164 -> 181
                    165 -> 158
                    166 -> 190
                    167 -> 27
                    168 -> 255
                    169 -> 153
                    170 -> 1
                    171 -> 230
                    172 -> 14
                    173 -> 67
                    174 -> 172
                    175 -> 197
                    176 -> 253
                    177 -> 201
                    178 -> 141
                    179 -> 130
                    180 -> 123
                    181 -> 103
                    182 -> 89
                    183 -> 44
                    184 -> 31
                    185 -> 57
                    186 -> 25
                    187 -> 54
                    188 -> 105
                    189 -> 125
                    190 -> 195
                    191 -> 160
                    192 -> 95
                    193 -> 107
                    194 -> 165
                    195 -> 118
                    196 -> 235
                    197 -> 192
                    198 -> 146
                    199 -> 215
                    200 -> 96
                    201 -> 156
                    202 -> 32
                    203 -> 233
                    204 -> 74
                    205 -> 151
                    206 -> 148
                    207 -> 202
                    208 -> 68
                    209 -> 199
                    210 -> 177
                    211 -> 169
                    212 -> 9
                    213 -> 116
                    214 -> 191
                    215 -> 15
                    216 -> 222
                    217 -> 166
                    218 -> 6
                    219 -> 154
                    220 -> 168
                    221 -> 86
                    222 -> 122
                    223 -> 93
                    224 -> 35
                    225 -> 45
                    226 -> 61
                    227 -> 226
                    228 -> 87
                    229 -> 240
                    230 -> 79
                    231 -> 3
                    232 -> 227
                    233 -> 58
                    234 -> 137
                    235 -> 24
                    236 -> 121
                    237 -> 34
                    238 -> 72
                    239 -> 17
                    240 -> 60
                    241 -> 161
                    242 -> 112
                    243 -> 205
                    244 -> 179
                    245 -> 198
                    246 -> 135
                    247 -> 232
                    248 -> 155
                    249 -> 69
                    250 -> 133
                    251 -> 239
                    252 -> 152
                    253 -> 49
                    254 -> 52
                    else -> 10
                }
                // Both running keys start from a seed byte minus the base, wrapped into 0..255.
                // Seed 16340 is 0x3FD4, so key1 starts from 212 and key2 from 63; with a base of
                // 100, they would be 112 and 219.
                var key1 = (seed and 0xff) - key
                if (key1 < 0) {
                    key1 += 256
                }
                var key2 = ((seed and 0xffff) ushr 8) - key
                if (key2 < 0) {
                    key2 += 256
                }
                for (idx in chars.indices) {
                    // Even positions use key1 and odd positions use key2, so the two keys advance
                    // independently.
                    if (idx % 2 == 0) {
                        chars[idx] = (chars[idx].code xor key1).toChar()
                        // Shifting right by 3 and left by 5, masked with 0xff, rotates the 8-bit
                        // key right by 3. XOR with the just-decoded character makes each later key
                        // depend on earlier output.
                        key1 = (((key1 ushr 3) or (key1 shl 5)) xor chars[idx].code) and 0xff
                    } else {
                        chars[idx] = (chars[idx].code xor key2).toChar()
                        key2 = (((key2 ushr 3) or (key2 shl 5)) xor chars[idx].code) and 0xff
                    }
                }
                // The cached copy is interned, matching the table entries.
                decoded[index] = String(chars).intern()
            }
            // The slot was filled either by an earlier call or just above.
            return decoded[index]!!
        }
    }
}
