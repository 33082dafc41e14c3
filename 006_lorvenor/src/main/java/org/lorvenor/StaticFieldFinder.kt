/*
 * Scans a class's static methods for the first one whose descriptor and instructions fit a fixed
 * pattern, and stores a GETSTATIC instruction from it in the target filter. The companion object
 * builds a small encrypted string table once, when the class is initialised. hasStaticField then
 * calls decodeString to get two strings: the NEW descriptor it requires and the key it stores the
 * match under. decodeString decrypts a slot the first time it is asked for and caches the result,
 * so later calls return the same interned string.
 */
package org.lorvenor

import java.lang.reflect.Modifier
import org.Instruction
import org.ValueTag
import org.objectweb.asm.Opcodes

class StaticFieldFinder : ClassCheck {
    
    companion object {
        @JvmField
        var counter: Int = 0

        /**
         * Holds the chunks unpacked by the init block, in the order they were read; a slot left
         * null makes decodeString return an empty string.
         */
        private val encryptedStrings: Array<String?>
        /**
         * Same size as encryptedStrings and filled lazily, so each slot is decrypted at most once
         * per slot value.
         */
        private val decryptedStringCache: Array<String?>
        init {
            // Unpacks the length-prefixed chunks of two packed blocks, each with its own key
            val decoded = arrayOfNulls<String>(9)
            var count = 0
            var packed = ""
            var length = packed.length
            // The first chunk's length comes from this constant, not from a prefix; every later
            // chunk in a block is preceded by one char holding its length.
            var chunkLength = '\u001b'.code
            var key = 84
            var position = -1
            var lastBlock = false
            // The loop runs only when the first block is non-empty, and at most nine chunks in
            // total fit the decoded array.
            if (packed.length > 0)
            while (true) {
                // Steps past the length char (or, from -1, to index 0), so substring starts at the
                // chunk's first char.
                position++
                decoded[count++] = decryptChunk(packed.substring(position, position + chunkLength), key)
                position += chunkLength
                // Another length char remains in this block, so it becomes the next chunk's length
                // and the loop continues.
                if (position < length) {
                    chunkLength = packed[position].code
                    continue
                }
                // The second block has already been consumed, so unpacking ends here.
                if (lastBlock) {
                    break
                }
                // Switches to the second block with its own first-chunk length and key, resetting
                // position to -1 for the same pre-increment.
                packed = ""
                length = packed.length
                chunkLength = '\u0005'.code
                key = 52
                position = -1
                lastBlock = true
            }
            encryptedStrings = decoded
            decryptedStringCache = arrayOfNulls<String>(9)
        }
        /**
         * Applies XOR with key xor a value that cycles every seven positions; for example, with
         * key 84 at index 0 the mask is 84 xor 30 = 74.
         */
        private fun decryptChunk(s: String, key: Int): String {
            val out = s.toCharArray()
            for (i in out.indices) {
                val rot = when (i % 7) {
                    0 -> 30
                    1 -> 41
                    2 -> 44
                    3 -> 90
                    4 -> 88
                    5 -> 73
                    else -> 125
                }
                // XOR is its own inverse, so the same mask applied twice restores the original
                // char.
                out[i] = (out[i].code xor (key xor rot)).toChar()
            }
            return String(out).intern()
        }
        // Decrypts the string at the slot selected by id, using seed for the two alternating keys; results are cached
        private fun decodeString(id: Int, seed: Int): String {
            // Only the low 16 bits of the XOR are used, so an id of 20480 (0x5000) selects slot 5
            // and 20485 (0x5005) selects slot 0; a result of 9 or more throws on the array access.
            val slot = (id xor 0x5005) and 0xFFFF
            if (encryptedStrings[slot] == null) return ""
            if (decryptedStringCache[slot] == null) {
                val chars = encryptedStrings[slot]!!.toCharArray()
                // The first char's low byte picks one of 256 table values, and that value is
                // subtracted from both seed-derived keys below.
                val key = when (chars[0].code and 0xFF){
                    0 -> 72
                    1 -> 22
                    2 -> 76
                    3 -> 253
                    4 -> 4
                    5 -> 140
                    6 -> 203
                    7 -> 61
                    8 -> 56
                    9 -> 15
                    10 -> 66
                    11 -> 89
                    12 -> 60
                    13 -> 49
                    14 -> 67
                    15 -> 154
                    16 -> 214
                    17 -> 75
                    18 -> 32
                    19 -> 144
                    20 -> 21
                    21 -> 215
                    22 -> 235
                    23 -> 73
                    24 -> 115
                    25 -> 55
                    26 -> 207
                    27 -> 11
                    28 -> 7
                    29 -> 88
                    30 -> 137
                    31 -> 196
                    32 -> 152
                    33 -> 186
                    34 -> 244
                    35 -> 45
                    36 -> 51
                    37 -> 238
                    38 -> 62
                    39 -> 249
                    40 -> 142
                    41 -> 231
                    42 -> 163
                    43 -> 58
                    44 -> 134
                    45 -> 139
                    46 -> 129
                    47 -> 254
                    48 -> 116
                    49 -> 112
                    50 -> 63
                    51 -> 125
                    52 -> 78
                    53 -> 120
                    54 -> 167
                    55 -> 202
                    56 -> 91
                    57 -> 156
                    58 -> 106
                    59 -> 59
                    60 -> 187
                    61 -> 57
                    62 -> 239
                    63 -> 250
                    64 -> 255
                    65 -> 173
                    66 -> 176
                    67 -> 2
                    68 -> 31
                    69 -> 157
                    70 -> 107
                    71 -> 181
                    72 -> 13
                    73 -> 226
                    74 -> 23
                    75 -> 233
                    76 -> 227
                    77 -> 43
                    78 -> 17
                    79 -> 30
                    80 -> 161
                    81 -> 245
                    82 -> 148
                    83 -> 194
                    84 -> 228
                    85 -> 141
                    86 -> 237
                    87 -> 69
                    88 -> 87
                    89 -> 33
                    90 -> 201
                    91 -> 52
                    92 -> 14
                    93 -> 126
                    94 -> 247
                    95 -> 37
                    96 -> 113
                    97 -> 135
                    98 -> 28
                    99 -> 251
                    100 -> 170
                    101 -> 97
                    102 -> 168
                    103 -> 252
                    104 -> 150
                    105 -> 124
                    106 -> 119
                    107 -> 26
                    108 -> 83
                    109 -> 138
                    110 -> 35
                    111 -> 180
                    112 -> 101
                    113 -> 174
                    114 -> 65
                    115 -> 178
                    116 -> 182
                    117 -> 147
                    118 -> 71
                    119 -> 93
                    120 -> 191
                    121 -> 218
                    122 -> 128
                    123 -> 220
                    124 -> 79
                    125 -> 177
                    126 -> 166
                    127 -> 92
                    128 -> 64
                    129 -> 205
                    130 -> 85
                    131 -> 216
                    132 -> 243
                    133 -> 82
                    134 -> 190
                    135 -> 90
                    136 -> 3
                    137 -> 38
                    138 -> 104
                    139 -> 222
                    140 -> 246
                    141 -> 248
                    142 -> 39
                    143 -> 102
                    144 -> 42
                    145 -> 149
                    146 -> 225
                    147 -> 25
                    148 -> 195
                    149 -> 204
                    150 -> 209
                    151 -> 241
                    152 -> 117
                    153 -> 127
                    154 -> 213
                    155 -> 242
                    156 -> 19
                    157 -> 123
                    158 -> 74
                    159 -> 145
                    160 -> 240
                    161 -> 103
                    162 -> 143
                    163 -> 217
                    164 -> 80
                    165 -> 189
                    166 -> 121
                    167 -> 40
                    168 -> 99
                    169 -> 48
                    170 -> 5
                    171 -> 146
                    172 -> 96
                    173 -> 175
                    174 -> 20
                    175 -> 9
                    176 -> 132
                    177 -> 171
                    178 -> 236
                    179 -> 169
                    180 -> 221
                    181 -> 234
                    182 -> 8
                    183 -> 27
                    184 -> 70
                    185 -> 94
                    186 -> 133
                    187 -> 151
                    188 -> 114
                    189 -> 160
                    190 -> 165
                    191 -> 232
                    192 -> 193
                    193 -> 111
                    194 -> 118
                    195 -> 12
                    196 -> 108
                    197 -> 47
                    198 -> 208
                    199 -> 18
                    200 -> 50
                    201 -> 185
                    202 -> 29
                    203 -> 68
                    204 -> 77
                    205 -> 130
                    206 -> 155
                    207 -> 212
                    208 -> 110
                    209 -> 136
                    210 -> 230
                    211 -> 224
                    212 -> 109
                    213 -> 199
                    214 -> 6
                    215 -> 46
                    216 -> 198
                    217 -> 206
                    218 -> 210
                    219 -> 16
                    220 -> 197
                    221 -> 200
                    222 -> 24
                    223 -> 172
                    224 -> 211
                    225 -> 229
                    226 -> 162
                    227 -> 95
                    228 -> 164
                    229 -> 158
                    230 -> 86
                    231 -> 183
                    232 -> 84
                    233 -> 179
                    234 -> 219
                    235 -> 153
                    236 -> 36
                    237 -> 105
                    238 -> 44
                    239 -> 188
                    240 -> 159
                    241 -> 223
                    242 -> 122
                    243 -> 34
                    244 -> 184
                    245 -> 100
                    246 -> 81
                    247 -> 10
                    248 -> 192
                    249 -> 131
                    250 -> 54
                    251 -> 0
                    252 -> 98
                    253 -> 41
                    254 -> 53
                    else -> 1
                }
                // Takes the seed's low byte; for a seed of -6053 that is 91, so a table value of
                // 100 gives -9, which is wrapped to 247.
                var xorKey = (seed and 0xFF) - key
                if (xorKey < 0) {
                    xorKey += 256
                }
                // Takes bits 8 to 15 of the seed, 232 for a seed of -6053, and wraps negative
                // differences the same way.
                var oddKey = ((seed and 0xFFFF) ushr 8) - key
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions each use their own running key, so the two interleaved
                // streams are decrypted independently.
                for (index in chars.indices) {
                    val c = chars[index]
                    if (index % 2 == 0) {
                        chars[index] = (c.code xor xorKey).toChar()
                        // Rotates the 8-bit key right by three bits and mixes in the
                        // just-decrypted char, so each output char depends on every earlier char
                        // in its stream.
                        xorKey = (((xorKey ushr 3) or (xorKey shl 5)) xor chars[index].code) and 0xFF
                    } else {
                        chars[index] = (c.code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[index].code) and 0xFF
                    }
                }
                // Interning means repeated decodes of a slot yield the identical String instance.
                decryptedStringCache[slot] = String(chars).intern()
            }
            return decryptedStringCache[slot]!!
        }
    }
    
    /**
     * Passes this check, together with the pool and filter, to the shared default routine.
     */
    override fun delegateCheck(pool: ClassPool, target: Filter): Boolean {
        return CheckSupport.defaultCheck(this, pool, target)
    }
    
    
    /**
     * Returns at the first method that passes every test and has a GETSTATIC to record; otherwise
     * it tries the next method and finally returns false.
     */
    override fun hasStaticField(node: PoolClass, target: Filter): Boolean {
        for (method in node.methods) {
            // Instance methods are skipped, so only static methods are examined.
            if (!Modifier.isStatic(method.access)) {
                continue
            }
            
            // The return type must match exactly before the parameter list is parsed.
            if (Lookups.parser.returnTypeOf(method.desc) != "") {
                continue
            }
            val list = Lookups.parser.parameterTypesOf(method.desc)
            val size = list.size
            // Only methods with two or three parameters go on to the parameter and instruction
            // tests.
            if (size >= 2 && size < 4) {
                if (!list[0].startsWith("")) {
                    continue
                }
                if (list[1] != "") {
                    continue
                }
                val insns = method.instructions
                // The body must contain at least one FCONST_0 instruction.
                if (!insns.any { it.opcode() == Opcodes.FCONST_0 }) {
                    continue
                }
                // The body also needs a NEW whose ValueTag descriptor equals the string in slot 5;
                // decodeString caches that string after the first method that reaches this test.
                if (!insns.any { it.opcode() == Opcodes.NEW && (it is ValueTag && it.desc == decodeString(20480, -6053)) }) {
                    continue
                }
                // The query is scoped to this class and method, so the groups it finds come only
                // from this method's instructions.
                val query = (Queries.shared
                    .create()
                    .within(node, method))
                val groups = query
                    .matching(intArrayOf(InstructionQuery.ANY))
                    .find()
                    .results()
                // Flattens each group into one list and keeps those containing a GETSTATIC with
                // the required owner; the cast only runs once the opcode is GETSTATIC.
                val candidates = groups
                    .map { group -> group.flatten() }
                    .filter { g ->  g.any { it.opcode() == Opcodes.GETSTATIC && (it as Instruction).owner == "" }  }
                // Of the remaining groups, the one with the most instructions is used; if none
                // remain, the method is skipped.
                val best = candidates.maxByOrNull { it.size } ?: continue
                // Picks the earliest GETSTATIC in that group that passes the owner test, in the
                // group's own order.
                val match = best.filterIsInstance<Instruction>()
                    .filter { it.opcode() == Opcodes.GETSTATIC }
                    .filter { it.owner == "" }
                    .firstOrNull() ?: continue
                // The match is stored under the string decoded from slot 0, and the scan stops at
                // this method.
                target.put(decodeString(20485, 10942), match)
                return true
            }
            
        }
        
        // No static method met every condition, so nothing was written to target.
        return false
    }
    
}
