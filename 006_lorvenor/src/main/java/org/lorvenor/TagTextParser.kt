/*
 * Extracts parts of method descriptor text with the patterns from Lookups, empties the collections
 * held by a PoolClass and by its methods and classes, and renders a list of Annotation entries as
 * numbered text lines. The descriptor helpers build on one another: returnTypeOf and parametersOf
 * each run the descriptor pattern, parameterTypesOf splits the parameter group with the type
 * pattern, and matchesKey compares both groups of two texts. Fixed texts used by formatEntries
 * come from decryptString. It reads a table that unpackStrings fills once, when the companion is
 * initialized, and it caches each entry after decoding it. The companion also holds an integer
 * state that getMode maps to a mode value.
 */
package org.lorvenor

import org.Annotation
import org.Annotated
import org.Branch
import org.CountTag
import org.FieldRef
import org.Instruction
import org.LinkTag
import org.ValueTag

/**
 * The constructor is private, so the companion's instance is the only object made outside the
 * class; the instance methods keep no per-object state.
 */
class TagTextParser private constructor() {

    // ── Text extraction (public API) ───────────────────────────────────

    // The return type of a method descriptor (group 2 of the descriptor pattern), or null when the text does not
    // match it.
    fun returnTypeOf(raw: String): String? {
        val m = Lookups.descriptorPattern().matcher(raw)
        // matches() requires the whole text to fit the pattern, not just a prefix of it.
        if (!m.matches()) return null
        val v = m.group(2)
        return if (v.isEmpty()) "" else v
    }

    /**
     * The parameter list of a method descriptor (group 1 of the descriptor pattern), or null when
     * the whole text does not match.
     */
    fun parametersOf(raw: String): String? {
        val m = Lookups.descriptorPattern().matcher(raw)
        if (!m.matches()) return null
        return m.group(1)
    }

    // Collects each parameter type of the descriptor's parameter list.
    fun parameterTypesOf(raw: String): List<String> {
        // A text that does not match yields an empty list, the same result as a descriptor with no
        // parameters.
        val name = parametersOf(raw) ?: return emptyList()
        val out = ArrayList<String>()
        val m = Lookups.typePattern().matcher(name)
        // find() walks successive non-overlapping matches from left to right, so the types are
        // returned in declaration order.
        while (m.find()) out.add(m.group(1))
        return out
    }

    // Two descriptors match when their return types are equal and the second
    // parameter list is the first one followed by a remainder accepted by
    // `isEmptyText`.
    fun matchesKey(first: String, second: String): Boolean {
        // When neither text matches, both sides are null and pass this check; the next step then
        // returns false because first has no parameter group.
        if (returnTypeOf(first) != returnTypeOf(second)) return false
        val firstName = parametersOf(first) ?: return false
        // Reached only when first matches and the return types are equal, so second is expected to
        // match here; the !! throws otherwise.
        val secondName = parametersOf(second)!!
        if (firstName == secondName) return true
        if (!secondName.startsWith(firstName)) return false
        return isEmptyText(secondName.substring(firstName.length))
    }

    private fun isEmptyText(suffix: String): Boolean = suffix == ""

    /**
     * Clears in place, so any other holder of the same collection objects sees them empty; null
     * collections are skipped by the safe calls.
     */
    fun clearData(poolClass: PoolClass) {
        poolClass.signatures?.clear()
        poolClass.annotations?.clear()
        poolClass.innerClasses?.clear()
        poolClass.outerNames?.clear()
        // Only the contents of each method are cleared; the methods and classes lists keep their
        // elements.
        poolClass.methods.forEach { m ->
            m.exceptions?.clear()
            m.parameterTypes?.clear()
            m.typeAnnotations?.clear()
            m.localVariables?.clear()
            // Each inner collection is emptied but the outer one keeps its slots, null slots
            // included, so its size still matches the parameter count.
            m.parameterAnnotations?.forEach { it?.clear() }
            m.visibleAnnotations?.forEach { it?.clear() }
            m.tryCatchBlocks?.clear()
            m.instructions?.clear()
        }
        poolClass.classes.forEach { cl ->
            cl.interfaces?.clear()
            cl.fields?.clear()
            cl.innerClassInfos?.clear()
            cl.annotations?.clear()
        }
    }

    /**
     * Writes one line per entry: a header with the zero-based index and a type name, then details
     * chosen by the entry's runtime type.
     */
    fun formatEntries(entries: List<Annotation>): String {
        val sb = StringBuilder()
        for (i in entries.indices) {
            val tag = entries[i]
            // A tag name with no entry in TagNames falls back to a fixed text from the string
            // table.
            val type = TagNames.lookup(tag.tagName()) ?: decryptString(-4756, -29189)
            sb.append(String.format(decryptString(-4761, -22547), i, type))
            // Kotlin takes the first branch whose type check succeeds, so an entry that is of two
            // of these types gets the earlier branch; an entry of none of them gets only the
            // header.
            when (tag) {
                is Instruction -> sb.append(" ")
                    .append(tag.owner).append("")
                    .append(tag.label).append(decryptString(-4753, 29730))
                    .append(tag.value)
                is FieldRef -> sb.append(" ")
                    .append(tag.owner).append("")
                    .append(tag.name)
                    .append(tag.descriptor)
                is ValueTag -> sb.append(" ").append(tag.value)
                is LinkTag -> sb.append(" ").append(tag.target)
                is CountTag -> sb.append(decryptString(-4765, 21256))
                    .append(tag.count)
                is Annotated -> sb.append(" ").append(tag.text)
                is Branch -> sb.append(decryptString(-4764, -6328))
            }
            // Every entry ends with a newline, including the last one.
            sb.append('\n')
        }
        // An empty list gives an empty string.
        return sb.toString()
    }

    companion object {
        /** The one parser ([Lookups.parser]). */
        @JvmField val instance = TagTextParser()

        /**
         * Held in the companion, so one value is shared by every caller; it starts at 0.
         */
        private var state = 0

        fun setState(value: Int) {
            state = value
        }

        fun getState(): Int = state

        /**
         * Maps state 0 to 7 and any other state to 0; after setState(3), getMode() returns 0.
         */
        fun getMode(): Int = if (getState() == 0) 7 else 0

        /**
         * Used cyclically by unpackStrings: the character at chunk position j takes keys[j % 7].
         */
        private val keys = intArrayOf(120, 68, 20, 1, 113, 123, 127)

        /**
         * Companion properties are initialized in textual order, so keys must stay above this
         * line; unpackStrings reads keys while it runs.
         */
        private val encryptedStrings = unpackStrings()
        /**
         * Indexed the same way as encryptedStrings and filled lazily by decryptString.
         */
        private val decryptedCache = arrayOfNulls<String>(19)

        // Splits the two packed segments into their chunks; after the first
        // chunk of a segment, each chunk's length is read from the data.
        private fun unpackStrings(): Array<String?> {
            val table = arrayOfNulls<String>(19)
            var count = 0
            // Each triple holds a segment's data, the length of its first chunk and its seed;
            // count carries on across segments, so the second segment's chunks follow the first's
            // in the table.
            for ((data, firstLength, seed) in listOf(Triple("", 14, 35), Triple("", 4, 85))) {
                var chunkLength = firstLength
                // Starting at -1 lets the pos++ at the top of the loop land on 0 for the first
                // chunk and, on later rounds, step past the length character read at the end of
                // the previous round.
                var pos = -1
                // A segment with no data adds no entries.
                if (data.length > 0)
                while (true) {
                    pos++
                    val chunk = data.substring(pos, pos + chunkLength).toCharArray()
                    for (j in chunk.indices) {
                        // The mask is the seed XORed with the key for the position within the
                        // chunk, which restarts at 0 for each chunk; position 9 uses keys[2].
                        chunk[j] = (chunk[j].code xor (seed xor keys[j % 7])).toChar()
                    }
                    // More than 19 chunks in total would run past the table and throw
                    // ArrayIndexOutOfBoundsException.
                    table[count++] = String(chunk).intern()
                    pos += chunkLength
                    // With a first length of 14, the chunk covers characters 0 to 13 and pos
                    // becomes 14; that character gives the next chunk's length, and the next chunk
                    // starts at 15.
                    if (pos >= data.length) break
                    chunkLength = data[pos].code
                }
            }
            return table
        }

        // Decodes entry `i` of the packed string table once and caches it.
        private fun decryptString(i: Int, i1: Int): String {
            // The first argument selects the table slot: -4761 XOR -4762 is 1, so
            // decryptString(-4761, ...) reads entry 1.
            val i2 = (i xor -4762) and 65535
            // An empty slot returns an empty string and is not cached, so it is checked again on
            // each call.
            if (encryptedStrings[i2] == null) return ""
            if (decryptedCache[i2] == null) {
                val ac = encryptedStrings[i2]!!.toCharArray()
                val i3: Int
                // The low byte of the entry's first character picks a value from this fixed table;
                // a byte of 255 falls to the else branch.
                i3 = when (ac[0].code and 255) {
                    0 -> 208
                    1 -> 110
                    2 -> 221
                    3 -> 51
                    4 -> 41
                    5 -> 171
                    6 -> 52
                    7 -> 179
                    8 -> 248
                    9 -> 162
                    10 -> 87
                    11 -> 197
                    12 -> 56
                    13 -> 218
                    14 -> 152
                    15 -> 238
                    16 -> 206
                    17 -> 16
                    18 -> 125
                    19 -> 31
                    20 -> 67
                    21 -> 132
                    22 -> 255
                    23 -> 133
                    24 -> 231
                    25 -> 121
                    26 -> 164
                    27 -> 163
                    28 -> 23
                    29 -> 148
                    30 -> 194
                    31 -> 79
                    32 -> 167
                    33 -> 71
                    34 -> 114
                    35 -> 78
                    36 -> 85
                    37 -> 247
                    38 -> 151
                    39 -> 240
                    40 -> 99
                    41 -> 103
                    42 -> 139
                    43 -> 202
                    44 -> 75
                    45 -> 0
                    46 -> 195
                    47 -> 251
                    48 -> 2
                    49 -> 123
                    50 -> 183
                    51 -> 15
                    52 -> 65
                    53 -> 126
                    54 -> 82
                    55 -> 130
                    56 -> 36
                    57 -> 45
                    58 -> 237
                    59 -> 199
                    60 -> 8
                    61 -> 189
                    62 -> 98
                    63 -> 9
                    64 -> 54
                    65 -> 107
                    66 -> 245
                    67 -> 100
                    68 -> 111
                    69 -> 131
                    70 -> 178
                    71 -> 185
                    72 -> 173
                    73 -> 233
                    74 -> 73
                    75 -> 144
                    76 -> 146
                    77 -> 68
                    78 -> 158
                    79 -> 220
                    80 -> 97
                    81 -> 96
                    82 -> 119
                    83 -> 29
                    84 -> 252
                    85 -> 35
                    86 -> 135
                    87 -> 129
                    88 -> 106
                    89 -> 124
                    90 -> 170
                    91 -> 122
                    92 -> 6
                    93 -> 17
                    94 -> 155
                    95 -> 44
                    96 -> 83
                    97 -> 228
                    98 -> 234
                    99 -> 4
                    100 -> 95
                    101 -> 72
                    102 -> 28
                    103 -> 53
                    104 -> 115
                    105 -> 101
                    106 -> 156
                    107 -> 127
                    108 -> 150
                    109 -> 191
                    110 -> 165
                    111 -> 143
                    112 -> 1
                    113 -> 59
                    114 -> 214
                    115 -> 19
                    116 -> 37
                    117 -> 153
                    118 -> 236
                    119 -> 160
                    120 -> 77
                    121 -> 24
                    122 -> 174
                    123 -> 109
                    124 -> 211
                    125 -> 242
                    126 -> 80
                    127 -> 159
                    128 -> 90
                    129 -> 216
                    130 -> 60
                    131 -> 219
                    132 -> 13
                    133 -> 212
                    134 -> 149
                    135 -> 33
                    136 -> 226
                    137 -> 48
                    138 -> 38
                    139 -> 120
                    140 -> 138
                    141 -> 201
                    142 -> 74
                    143 -> 235
                    144 -> 84
                    145 -> 244
                    146 -> 241
                    147 -> 55
                    148 -> 69
                    149 -> 14
                    150 -> 10
                    151 -> 225
                    152 -> 175
                    153 -> 128
                    154 -> 192
                    155 -> 30
                    156 -> 47
                    157 -> 207
                    158 -> 157
                    159 -> 7
                    160 -> 43
                    161 -> 209
                    162 -> 21
                    163 -> 92
                    164 -> 188
                    165 -> 147
                    166 -> 22
                    167 -> 39
                    168 -> 118
                    169 -> 203
                    170 -> 76
                    171 -> 32
                    172 -> 145
                    173 -> 250
                    174 -> 26
                    175 -> 186
                    176 -> 213
                    177 -> 215
                    178 -> 141
                    179 -> 210
                    180 -> 134
                    181 -> 193
                    182 -> 229
                    183 -> 88
                    184 -> 249
                    185 -> 61
                    186 -> 169
                    187 -> 227
                    188 -> 198
                    189 -> 12
                    190 -> 25
                    191 -> 239
                    192 -> 49
                    193 -> 86
                    194 -> 246
                    195 -> 243
                    196 -> 62
                    197 -> 230
                    198 -> 182
                    199 -> 190
                    200 -> 116
                    201 -> 200
                    202 -> 254
                    203 -> 113
                    204 -> 93
                    205 -> 89
                    206 -> 20
                    207 -> 70
                    208 -> 176
                    209 -> 142
                    210 -> 253
                    211 -> 181
                    212 -> 58
                    213 -> 168
                    214 -> 34
                    215 -> 177
                    216 -> 204
                    217 -> 5
                    218 -> 18
                    219 -> 205
                    220 -> 66
                    221 -> 137
                    222 -> 172
                    223 -> 232
                    224 -> 91
                    225 -> 94
                    226 -> 166
                    227 -> 42
                    228 -> 222
                    229 -> 187
                    230 -> 40
                    231 -> 224
                    232 -> 50
                    233 -> 3
                    234 -> 136
                    235 -> 140
                    236 -> 161
                    237 -> 112
                    238 -> 63
                    239 -> 117
                    240 -> 81
                    241 -> 46
                    242 -> 105
                    243 -> 11
                    244 -> 184
                    245 -> 64
                    246 -> 57
                    247 -> 223
                    248 -> 104
                    249 -> 217
                    250 -> 102
                    251 -> 196
                    252 -> 154
                    253 -> 108
                    254 -> 180
                    else -> 27
                }
                // The low byte of the second argument minus i3, wrapped into 0 to 255: a low byte
                // of 10 with i3 of 20 gives -10, then 246.
                var i5 = i1 and 255
                i5 -= i3
                if (i5 < 0) i5 += 256
                // The same steps applied to the second-lowest byte of the second argument.
                var i6 = i1 and 65535
                i6 = i6 ushr 8
                i6 -= i3
                if (i6 < 0) i6 += 256
                // Even positions use the i5 running value and odd positions use i6, so the two
                // sequences alternate through the characters.
                for (i7 in ac.indices) if (i7 % 2 == 0) {
                    ac[i7] = (ac[i7].code xor i5).toChar()
                    // The running value is updated from its own shifted bits and the character
                    // just decoded, then masked back to one byte, so each result depends on every
                    // earlier character of the same parity.
                    i5 = (i5 shl 5 or (i5 ushr 3) xor ac[i7].code) and 255
                } else {
                    ac[i7] = (ac[i7].code xor i6).toChar()
                    i6 = (i6 shl 5 or (i6 ushr 3) xor ac[i7].code) and 255
                }
                // The cache is keyed only by the slot, so a later call with the same first
                // argument returns this result whatever its second argument is.
                decryptedCache[i2] = String(ac).intern()
            }
            return decryptedCache[i2]!!
        }
    }
}
