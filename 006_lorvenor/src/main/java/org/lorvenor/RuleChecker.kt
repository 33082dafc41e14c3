package org.lorvenor

import java.lang.reflect.Modifier
import org.Annotated
import org.FieldRef
import org.Instruction
import org.objectweb.asm.Opcodes

class RuleChecker : ClassCheck {

    override fun validate(classNode: PoolClass, filter: Filter): Boolean {
        CheckSupport.defaults()
        // Only the expected class without any entries qualifies
        if (classNode.name != decodeString(-14623, -21629) || !classNode.entries.isNullOrEmpty()) return false

        // Tally the interfaces by kind
        var existingInterfaceCount = 0
        var removedInterfaceCount = 0
        var concealedInterfaceCount = 0
        var otherInterfaceCount = 0
        classNode.interfaces.forEach {
            when (it.name) {
                "" -> existingInterfaceCount++
                "" -> removedInterfaceCount++
                decodeString(-14616, -912) -> concealedInterfaceCount++
                else -> if (it.name.startsWith("")) otherInterfaceCount++
            }
        }

        // Each kind has to reach its minimum count
        if (existingInterfaceCount < 1 || removedInterfaceCount < 5 || concealedInterfaceCount < 1 || otherInterfaceCount < 2) {
            return false
        }

        // First non-static method that uses the value 126 and references the expected field
        val method = classNode.methods.firstOrNull { method ->
            !Modifier.isStatic(method.access) &&
                    method.instructions.any { (it as? Annotated)?.value == 126 } &&
                    method.instructions.any {
                        it is FieldRef && it.owner == decodeString(-14614, -6720) &&
                                it.name == decodeString(-14617, -32034)
                    }
        } ?: return false

        // First GETSTATIC of that method with the expected text
        val staticRead = method.instructions.filterIsInstance<Instruction>()
            .firstOrNull { it.opcode() == Opcodes.GETSTATIC && it.text == "" } ?: return false

        filter.onClass(decodeString(-14624, -29032), classNode)
        filter.onInstruction(decodeString(-14612, -14073), staticRead)

        return true
    }

    override fun validateTarget(classPool: ClassPool, filter: Filter): Boolean = CheckSupport.check(this, classPool, filter)

    companion object {
        @JvmField
        var counter = 0
        private val encrypted: Array<String?>
        private val decoded: Array<String?>

        init {
            val strings = arrayOfNulls<String>(13)
            var count = 0
            var data = ""
            var dataLength = data.length
            var chunkLength = 13
            var position = -1
            var key = 81
            var secondPart = false
            if (data.length > 0)
            while (true) {
                position++
                val chars = data.substring(position, position + chunkLength).toCharArray()
                var index = 0
                do {
                    val mask = when (index % 7) {
                        0 -> 116
                        1 -> 19
                        2 -> 64
                        3 -> 39
                        4 -> 2
                        5 -> 127
                        else -> 38
                    }
                    chars[index] = (chars[index].code xor (key xor mask)).toChar()
                    index++
                } while (index < chars.size)
                strings[count++] = String(chars).intern()

                position += chunkLength
                if (position < dataLength) {
                    // The next chunk's length is stored in front of it
                    chunkLength = data[position].code
                    continue
                }
                if (secondPart) break
                data = ""
                dataLength = data.length
                chunkLength = 12
                position = -1
                key = 93
                secondPart = true
            }
            encrypted = strings
            decoded = arrayOfNulls(13)
        }

        @JvmStatic
        private fun decodeString(id: Int, seed: Int): String {
            val index = (id xor 0xffffc6e0.toInt()) and 0xFFFF
            if (encrypted[index] == null) return ""
            if (decoded[index] == null) {
                val chars = encrypted[index]!!.toCharArray()

                val offset = when (chars[0].code and 255) {
                    0 -> 176
                    1 -> 167
                    2 -> 161
                    3 -> 17
                    4 -> 57
                    5 -> 219
                    6 -> 120
                    7 -> 215
                    8 -> 55
                    9 -> 128
                    10 -> 20
                    11 -> 98
                    12 -> 92
                    13 -> 231
                    14 -> 221
                    15 -> 95
                    16 -> 155
                    17 -> 73
                    18 -> 15
                    19 -> 117
                    20 -> 91
                    21 -> 34
                    22 -> 76
                    23 -> 103
                    24 -> 130
                    25 -> 77
                    26 -> 25
                    27 -> 254
                    28 -> 48
                    29 -> 93
                    30 -> 193
                    31 -> 97
                    32 -> 42
                    33 -> 217
                    34 -> 96
                    35 -> 62
                    36 -> 19
                    37 -> 99
                    38 -> 102
                    39 -> 248
                    40 -> 28
                    41 -> 148
                    42 -> 85
                    43 -> 178
                    44 -> 105
                    45 -> 239
                    46 -> 223
                    47 -> 11
                    48 -> 171
                    49 -> 222
                    50 -> 150
                    51 -> 122
                    52 -> 38
                    53 -> 205
                    54 -> 196
                    55 -> 9
                    56 -> 184
                    57 -> 170
                    58 -> 125
                    59 -> 232
                    60 -> 44
                    61 -> 51
                    62 -> 113
                    63 -> 241
                    64 -> 50
                    65 -> 33
                    66 -> 60
                    67 -> 236
                    68 -> 233
                    69 -> 80
                    70 -> 156
                    71 -> 47
                    72 -> 183
                    73 -> 175
                    74 -> 218
                    75 -> 124
                    76 -> 180
                    77 -> 61
                    78 -> 202
                    79 -> 143
                    80 -> 134
                    81 -> 64
                    82 -> 0
                    83 -> 229
                    84 -> 58
                    85 -> 67
                    86 -> 182
                    87 -> 186
                    88 -> 1
                    89 -> 234
                    90 -> 145
                    91 -> 72
                    92 -> 123
                    93 -> 190
                    94 -> 109
                    95 -> 4
                    96 -> 152
                    97 -> 111
                    98 -> 116
                    99 -> 101
                    100 -> 249
                    101 -> 90
                    102 -> 165
                    103 -> 45
                    104 -> 65
                    105 -> 6
                    106 -> 87
                    107 -> 179
                    108 -> 251
                    109 -> 142
                    110 -> 226
                    111 -> 119
                    112 -> 46
                    113 -> 137
                    114 -> 135
                    115 -> 40
                    116 -> 247
                    117 -> 225
                    118 -> 140
                    119 -> 138
                    120 -> 253
                    121 -> 23
                    122 -> 83
                    123 -> 255
                    124 -> 139
                    125 -> 107
                    126 -> 189
                    127 -> 59
                    128 -> 26
                    129 -> 66
                    130 -> 244
                    131 -> 162
                    132 -> 197
                    133 -> 79
                    134 -> 126
                    135 -> 245
                    136 -> 242
                    137 -> 208
                    138 -> 230
                    139 -> 250
                    140 -> 35
                    141 -> 43
                    142 -> 2
                    143 -> 84
                    144 -> 154
                    145 -> 24
                    146 -> 173
                    147 -> 32
                    148 -> 164
                    149 -> 89
                    150 -> 121
                    151 -> 147
                    152 -> 141
                    153 -> 159
                    154 -> 36
                    155 -> 228
                    156 -> 132
                    157 -> 195
                    158 -> 212
                    159 -> 172
                    160 -> 100
                    161 -> 7
                    162 -> 129
                    163 -> 246
                    164 -> 37
                    165 -> 63
                    166 -> 118
                    167 -> 224
                    168 -> 200
                    169 -> 54
                    170 -> 158
                    171 -> 194
                    172 -> 160
                    173 -> 108
                    174 -> 149
                    175 -> 204
                    176 -> 227
                    177 -> 75
                    178 -> 174
                    179 -> 52
                    180 -> 68
                    181 -> 49
                    182 -> 209
                    183 -> 39
                    184 -> 14
                    185 -> 151
                    186 -> 21
                    187 -> 71
                    188 -> 56
                    189 -> 240
                    190 -> 199
                    191 -> 211
                    192 -> 177
                    193 -> 201
                    194 -> 206
                    195 -> 10
                    196 -> 82
                    197 -> 192
                    198 -> 16
                    199 -> 112
                    200 -> 131
                    201 -> 243
                    202 -> 153
                    203 -> 203
                    204 -> 12
                    205 -> 74
                    206 -> 13
                    207 -> 133
                    208 -> 220
                    209 -> 213
                    210 -> 27
                    211 -> 181
                    212 -> 187
                    213 -> 70
                    214 -> 252
                    215 -> 114
                    216 -> 78
                    217 -> 115
                    218 -> 216
                    219 -> 22
                    220 -> 235
                    221 -> 104
                    222 -> 18
                    223 -> 81
                    224 -> 214
                    225 -> 237
                    226 -> 207
                    227 -> 146
                    228 -> 210
                    229 -> 110
                    230 -> 169
                    231 -> 157
                    232 -> 191
                    233 -> 53
                    234 -> 144
                    235 -> 198
                    236 -> 3
                    237 -> 30
                    238 -> 168
                    239 -> 5
                    240 -> 86
                    241 -> 88
                    242 -> 163
                    243 -> 94
                    244 -> 106
                    245 -> 127
                    246 -> 185
                    247 -> 238
                    248 -> 29
                    249 -> 31
                    250 -> 69
                    251 -> 136
                    252 -> 8
                    253 -> 41
                    254 -> 166
                    else -> 188
                }

                var evenKey = (seed and 0xFF) - offset
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((seed and 0xFFFF) ushr 8) - offset
                if (oddKey < 0) {
                    oddKey += 256
                }

                // Even and odd positions use separate rolling keys fed by the decoded characters
                for (k in chars.indices) {
                    if (k % 2 == 0) {
                        chars[k] = (chars[k].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[k].code) and 0xFF
                    } else {
                        chars[k] = (chars[k].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[k].code) and 0xFF
                    }
                }

                decoded[index] = String(chars).intern()
            }

            return decoded[index]!!
        }
    }
}
