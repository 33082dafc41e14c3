/*
 * Parses one NPC definition record from a byte buffer into an NpcDefinition. readNpcDefinition
 * loops over opcode bytes until a zero terminator, and readAttribute reads each opcode's payload
 * from the same ByteReader and stores it on the model through its setters. The reader's position
 * is the state they share, so each branch must consume exactly the bytes of its own opcode before
 * the next opcode byte is read. A companion object fills a two-entry pool of XOR-masked strings
 * once when the class loads, and decodeString unmasks an entry on first use and caches it.
 * readAttribute uses that pool for one action-text comparison and for the unknown-opcode message.
 */
package org.lorvenor

/**
 * Holds no instance state, since each call builds its own model and reader, so one decoder can be
 * reused for many records.
 */
class NpcDefinitionDecoder {

    /**
     * Returns null only when data is empty. Otherwise it returns a model holding whatever the
     * opcodes set, with every other field left at NpcDefinition's own defaults; cacheId is only
     * passed to the constructor.
     */
    fun readNpcDefinition(cacheId: Int, data: ByteArray): NpcDefinition? {
        val model = NpcDefinition(cacheId)
        val byteReader = ByteReader(data)
        // An empty buffer has no opcode byte at all, not even the terminator, so it is reported as
        // null rather than as a default definition.
        if (byteReader.remaining() < 1) {
            return null
        }
        // Opcode 0 ends the record. Each pass reads one opcode, lets readAttribute consume its
        // payload, then reads the next; for bytes 2, a string and 0, the loop sets the name and
        // stops. Later opcodes overwrite fields set by earlier ones.
        var type = byteReader.readUnsignedByte()
        while (type != 0) {
            readAttribute(type, model, byteReader)
            type = byteReader.readUnsignedByte()
        }
        // Rebuilds the action entries into a new list with toMutableList, keeping any nulls
        // written by opcodes 30 to 34 in their slots.
        model.setActions(model.getActions().toMutableList())
        return model

    }



    /**
     * Reads one opcode's payload in a fixed order. The order of reads in each branch is the wire
     * layout, so reordering two calls changes which bytes land in which field.
     */
    private fun readAttribute(action: Int, model: NpcDefinition, byteReader: ByteReader) {

        when (action) {
            1 -> {
                // A count byte from 0 to 255 sizes the array, then one unsigned short is read per
                // entry; a count of 0 leaves an empty array and reads nothing more.
                val i = byteReader.readUnsignedByte()
                model.setModelIds(IntArray(i))
                // run only scopes the loop index; every entry is filled in order from index 0.
                run {
                    var index = 0
                    while (index < i) {
                        model.getModelIds()!![index] = byteReader.readUnsignedShort()
                        index++
                    }
                }
            }
            2 -> {
                model.setName(byteReader.readString())
            }
            12 -> {
                model.setSize(byteReader.readUnsignedByte())
            }

            13 -> {
                // Animation ids are stored as plain unsigned shorts from 0 to 65535, with no
                // 65535-to-minus-one mapping like the one applied to the varbit, varp and
                // transform ids below.
                model.setStandingAnimation(byteReader.readUnsignedShort())

            }
            14 -> {
                model.setWalkingAnimation(byteReader.readUnsignedShort())
            }

            15 -> {
                model.setRotateLeftAnimation(byteReader.readUnsignedShort())
            }

            16 -> {
                model.setRotateRightAnimation(byteReader.readUnsignedShort())
            }

            17 -> {
                // Opcode 17 carries four unsigned shorts in this order. Its first value goes into
                // the walking animation, replacing any value opcode 14 wrote earlier in the same
                // record.
                model.setWalkingAnimation(byteReader.readUnsignedShort())
                model.setRotate180Animation(byteReader.readUnsignedShort())
                model.setRotate90RightAnimation(byteReader.readUnsignedShort())
                model.setRotate90LeftAnimation(byteReader.readUnsignedShort())
            }
            18 -> {
                model.setCategory(byteReader.readUnsignedShort())

            }
            in 30..34 -> {
                // Opcodes 30 to 34 write action slots 0 to 4, so opcode 32 writes slot 2. The
                // action list must already have at least five slots, because indexed writes do not
                // grow it.
                model.getActions()[action - 30] = byteReader.readString()

                // Text equal, ignoring case, to pooled string 1 (the id -12734 maps to index 1 in
                // decodeString) is stored as null instead; any other text is kept as read.
                if (model.getActions()[action - 30].equals(decodeString(-12734, 30481), ignoreCase = true)) {
                    model.getActions()[action - 30] = null
                }
            }
            40 -> {
                // The count is shared by both arrays. Each entry reads a find value and then its
                // replacement, so the two arrays line up by index; opcode 41 uses the same layout.
                val i = byteReader.readUnsignedByte()
                model.setRecolorToFind(ShortArray(i))
                model.setRecolorToReplace(ShortArray(i))
                run {
                    var index = 0
                    while (index < i) {
                        // toShort keeps only the low 16 bits, so values above 32767 become
                        // negative, for example 65535 is stored as -1.
                        model.getRecolorToFind()!![index] = byteReader.readUnsignedShort().toShort()
                        model.getRecolorToReplace()!![index] = byteReader.readUnsignedShort().toShort()
                        index++
                    }
                }
            }
            41 -> {
                val i = byteReader.readUnsignedByte()
                model.setRetextureToFind(ShortArray(i))
                model.setRetextureToReplace(ShortArray(i))

                run {
                    var index = 0
                    while (index < i) {
                        model.getRetextureToFind()!![index] = byteReader.readUnsignedShort().toShort()
                        model.getRetextureToReplace()!![index] = byteReader.readUnsignedShort().toShort()
                        index++
                    }
                }
            }
            60 -> {
                // Same count-then-shorts layout as opcode 1, stored in the chathead array.
                val i = byteReader.readUnsignedByte()
                model.setChatheadModels(IntArray(i))
                run {
                    var index = 0
                    while (index < i) {
                        model.getChatheadModels()!![index] = byteReader.readUnsignedShort()
                        index++
                    }
                }
            }

            74, 75, 76, 77, 78, 79 -> {
                // Opcodes 74 to 79 each carry one unsigned short that is read and dropped, which
                // keeps the reader aligned on the next opcode byte.
                byteReader.readUnsignedShort()
            }
            93 -> {
                // Flag opcodes such as 93, 99, 107 and 109 carry no payload; their presence alone
                // sets the value.
                model.setMinimapVisible(false)
            }
            95 -> {
                model.setCombatLevel(byteReader.readUnsignedShort())
            }
            97 -> {
                model.setWidthScale(byteReader.readUnsignedShort())
            }
            98 -> {
                model.setHeightScale(byteReader.readUnsignedShort())
            }
            99 -> {
                model.setRenderPriority(true)
            }
            100 -> {
                model.setAmbient(byteReader.readByte())
            }
            101 -> {
                model.setContrast(byteReader.readByte())
            }
            102 -> {
                // The byte is a bit mask of which head-icon slots are present. A slot whose bit is
                // clear gets -1 in both arrays and consumes no bytes.
                var i = byteReader.readUnsignedByte()

                // one entry per bit up to the highest set bit of the mask
                var length = 0
                // Example: mask 5, binary 101, shifts to 2, then 1, then 0, so length is 3. Slots
                // 0 and 2 are read and slot 1 is -1. A mask of 0 gives two empty arrays and reads
                // nothing.
                var tmp = i
                while (tmp != 0) {
                    length++
                    tmp = tmp shr 1
                }

                model.setHeadIconArchiveIds(IntArray(length))
                model.setHeadIconSpriteIndices(ShortArray(length))

                run {
                    var index = 0
                    while (index < length) {
                        if (i and (1 shl index) == 0) {
                            model.getHeadIconArchiveIds()[index] = -1
                            model.getHeadIconSpriteIndices()[index] = -1
                        } else {
                            // Each present slot reads an archive id with readBigSmart and then a
                            // sprite index with readShortSmart. Their widths are decided inside
                            // ByteReader, so this branch's byte size depends on the data.
                            model.getHeadIconArchiveIds()[index] = byteReader.readBigSmart()
                            model.getHeadIconSpriteIndices()[index] = byteReader.readShortSmart().toShort()
                        }
                        index++
                    }
                }
            }
            103 -> {
                model.setRotation(byteReader.readUnsignedShort())
            }
            106 -> {
                // 65535 is the largest unsigned short value, and it is mapped to -1 for both the
                // varbit and the varp id.
                model.setVarbitId(byteReader.readUnsignedShort())
                if (model.getVarbitId() == 65535) {
                    model.setVarbitId(-1)
                }
                model.setVarpIndex(byteReader.readUnsignedShort())
                if (model.getVarpIndex() == 65535) {
                    model.setVarpIndex(-1)
                }
                // The count byte is one less than the number of transforms on the wire. The loop
                // runs for indices 0 to i inclusive, reading i + 1 shorts into an array of i + 2.
                // Example: i = 2 reads three shorts into slots 0 to 2, and slot 3 is then set to
                // -1.
                val i = byteReader.readUnsignedByte()

                val size: Int = i + 2
                model.setTransforms(IntArray(size))

                run {
                    var index = 0
                    while (index <= i) {
                        model.getTransforms()!![index] = byteReader.readUnsignedShort()
                        // The infix and binds tighter than ==, and readUnsignedShort yields 0 to
                        // 65535, so this test matches only 65535, which becomes -1 like the ids
                        // above.
                        if (model.getTransforms()!![index] and 65535 == 65535) {
                            model.getTransforms()!![index] = -1
                        }
                        index++
                    }
                }

                // For opcode 106 the extra final slot is always -1; opcode 118 puts its own
                // default transform there instead.
                model.getTransforms()!![size - 1] = -1
            }

            107 -> {
                model.setInteractable(false)
            }

            109 -> {
                model.setRotationFlag(false)
            }

            111 -> {
                // Opcode 111 sets both follower flags at once, while opcodes 122 and 123 each set
                // just one of them.
                model.setFollower(true)
                model.setLowPriorityFollowerOps(true)
            }

            114 -> {
                // Opcode 114 sets only the run animation. Opcode 115 sets it together with three
                // turn animations, in the order they are read.
                model.setRunAnimation(byteReader.readUnsignedShort())
            }

            115 -> {
                model.setRunAnimation(byteReader.readUnsignedShort())
                model.setRunRotate180Animation(byteReader.readUnsignedShort())
                model.setRunRotateLeftAnimation(byteReader.readUnsignedShort())
                model.setRunRotateRightAnimation(byteReader.readUnsignedShort())
            }

            116 -> {
                // Opcodes 116 and 117 follow the same single-value and four-value pattern as 114
                // and 115, for the crawl animations.
                model.setCrawlAnimation(byteReader.readUnsignedShort())
            }

            117 -> {
                model.setCrawlAnimation(byteReader.readUnsignedShort())
                model.setCrawlRotate180Animation(byteReader.readUnsignedShort())
                model.setCrawlRotateLeftAnimation(byteReader.readUnsignedShort())
                model.setCrawlRotateRightAnimation(byteReader.readUnsignedShort())
            }

            118 -> {
                // Opcode 118 uses the opcode 106 layout with one extra unsigned short. That short
                // is read after the two ids and before the count, and it becomes the last
                // transform slot instead of -1.
                model.setVarbitId(byteReader.readUnsignedShort())
                if (model.getVarbitId() == 65535) {
                    model.setVarbitId(-1)
                }
                model.setVarpIndex(byteReader.readUnsignedShort())
                if (model.getVarpIndex() == 65535) {
                    model.setVarpIndex(-1)
                }
                val rawDefault = byteReader.readUnsignedShort()
                // 65535 maps to -1 here too, so the last slot follows the same rule as every other
                // transform.
                val defaultTransform = if ((rawDefault == 65535)) -1 else rawDefault


                val i = byteReader.readUnsignedByte()

                val size: Int = i + 2
                model.setTransforms(IntArray(size))

                run {
                    var index = 0
                    while (index <= i) {
                        // Same inclusive loop as opcode 106: i + 1 shorts are read, and slot i + 1
                        // is left for the default.
                        model.getTransforms()!![index] = byteReader.readUnsignedShort()
                        if (model.getTransforms()!![index] and 65535 == 65535) {
                            model.getTransforms()!![index] = -1
                        }
                        index++
                    }
                }

                model.getTransforms()!![size - 1] = defaultTransform
            }


            122 -> {
                model.setFollower(true)
            }

            123 -> {
                model.setLowPriorityFollowerOps(true)
            }

            124 -> {
                model.setHeight(byteReader.readUnsignedShort())
            }


            249 -> {
                // A count byte, then for each entry: a type byte where only 1 means string, a key
                // from readMedium, then either a string or a readInt value. Any type value other
                // than 1 reads an int.
                val i = byteReader.readUnsignedByte()
                // The count only sizes the map's initial capacity; the map starts empty and is
                // filled by the loop.
                val map = HashMap<Int, Any>(i)
                model.setParams(map)
                run {
                    var index = 0
                    while (index < i) {
                        val isString = byteReader.readUnsignedByte() == 1
                        val key = byteReader.readMedium()
                        var value: Any

                        if (isString) {
                            value = byteReader.readString()
                        } else {
                            value = byteReader.readInt()
                        }

                        // A repeated key overwrites the earlier value, so the map can end up with
                        // fewer entries than the count.
                        model.getParams()[key] = value


                        index++
                    }
                }
            }

            else -> {
                // No payload is read for an opcode without a branch. The printed text is pooled
                // string 0 (the id -12733 maps to index 0) followed by the opcode number, and the
                // next byte is then taken as the following opcode.
                println("${decodeString(-12733, -25218)}$action")
            }
        }


    }

    companion object {
        /**
         * Cache that decodeString fills on demand; entry n stays null until encodedStrings[n] is
         * first unmasked.
         */
        private val decodedStrings: Array<String?>

        /**
         * Pool entries as produced by init, still carrying the per-string masking that
         * decodeString removes.
         */
        private val encodedStrings: Array<String?>

        init {
            // Two slots, so the init loop has room for two chunks, and decodeString indices must
            // come out as 0 or 1.
            val pool = arrayOfNulls<String>(2)
            var count = 0
            val packed = ""
            val packedLength = packed.length
            // The first chunk has a fixed length of 15. Each later chunk is preceded by one
            // character whose code is that chunk's length.
            var chunkLength = 15
            // Starting at -1 lets the offset++ at the top of the loop land on 0 for the first
            // chunk, and step past the length character for each later chunk.
            var offset = -1

            // the packed text holds length-prefixed chunks, each XOR-masked by position
            if (packedLength > 0)
            // The if guards the whole loop, so it runs only when the packed text has at least one
            // character.
            while (true) {
                offset++
                val chars = packed.substring(offset, offset + chunkLength).toCharArray()
                var position = 0
                do {
                    // Each character is XORed with 31 xor a mask chosen by its position in the
                    // chunk modulo 7. The position restarts at 0 for every chunk.
                    val mask = when (position % 7) {
                        0 -> 20
                        1 -> 55
                        2 -> 38
                        3 -> 62
                        4 -> 97
                        5 -> 77
                        else -> 105
                    }
                    chars[position] = (chars[position].code xor (31 xor mask)).toChar()
                    position++
                } while (position < chars.size)
                pool[count++] = String(chars).intern()
                // After a chunk, offset points at the next length character, and the loop stops
                // once that is past the end. Example: a 15-character chunk, a length character of
                // 4 and four more characters give packedLength 20, and offset reaches exactly 20
                // after the second chunk.
                offset += chunkLength
                if (offset >= packedLength) {
                    break
                }
                chunkLength = packed[offset].code
            }
            encodedStrings = pool
            // All cache slots start null and are filled only by decodeString.
            decodedStrings = arrayOfNulls(2)
        }

        // Decodes a pooled string once and caches the result.
        private fun decodeString(id: Int, seed: Int): String? {
            // The id is XORed with -12733 and masked to 16 bits to get the pool index. -12733
            // gives 0 and -12734 gives 1, the two ids this class passes.
            var index = id
            index = index xor -12733
            index = index and 65535
            // Once an index is cached, later calls return it without using seed, so only the seed
            // of the first call for that index affects the result.
            if (decodedStrings[index] == null) {
                // A missing pool entry returns an empty string and caches nothing, so the same
                // check runs again on every call for that index.
                if (encodedStrings[index] == null) return ""
                val chars = encodedStrings[index]!!.toCharArray()
                val key: Int
                // The low 8 bits of the first character pick a key from a fixed table covering all
                // 256 values. Codes 0 to 254 have their own branch and 255 falls to else. The
                // first character is still unmasked along with the rest.
                when (chars[0].code and 255) {
                    0 -> {
                        key = 145
                    }

                    1 -> {
                        key = 142
                    }

                    2 -> {
                        key = 190
                    }

                    3 -> {
                        key = 180
                    }

                    4 -> {
                        key = 22
                    }

                    5 -> {
                        key = 85
                    }

                    6 -> {
                        key = 94
                    }

                    7 -> {
                        key = 49
                    }

                    8 -> {
                        key = 3
                    }

                    9 -> {
                        key = 124
                    }

                    10 -> {
                        key = 43
                    }

                    11 -> {
                        key = 31
                    }

                    12 -> {
                        key = 26
                    }

                    13 -> {
                        key = 99
                    }

                    14 -> {
                        key = 81
                    }

                    15 -> {
                        key = 221
                    }

                    16 -> {
                        key = 93
                    }

                    17 -> {
                        key = 123
                    }

                    18 -> {
                        key = 223
                    }

                    19 -> {
                        key = 51
                    }

                    20 -> {
                        key = 186
                    }

                    21 -> {
                        key = 52
                    }

                    22 -> {
                        key = 245
                    }

                    23 -> {
                        key = 79
                    }

                    24 -> {
                        key = 34
                    }

                    25 -> {
                        key = 67
                    }

                    26 -> {
                        key = 28
                    }

                    27 -> {
                        key = 243
                    }

                    28 -> {
                        key = 70
                    }

                    29 -> {
                        key = 194
                    }

                    30 -> {
                        key = 127
                    }

                    31 -> {
                        key = 48
                    }

                    32 -> {
                        key = 130
                    }

                    33 -> {
                        key = 204
                    }

                    34 -> {
                        key = 173
                    }

                    35 -> {
                        key = 65
                    }

                    36 -> {
                        key = 191
                    }

                    37 -> {
                        key = 220
                    }

                    38 -> {
                        key = 42
                    }

                    39 -> {
                        key = 24
                    }

                    40 -> {
                        key = 60
                    }

                    41 -> {
                        key = 201
                    }

                    42 -> {
                        key = 38
                    }

                    43 -> {
                        key = 73
                    }

                    44 -> {
                        key = 87
                    }

                    45 -> {
                        key = 14
                    }

                    46 -> {
                        key = 229
                    }

                    47 -> {
                        key = 20
                    }

                    48 -> {
                        key = 112
                    }

                    49 -> {
                        key = 119
                    }

                    50 -> {
                        key = 10
                    }

                    51 -> {
                        key = 242
                    }

                    52 -> {
                        key = 128
                    }

                    53 -> {
                        key = 254
                    }

                    54 -> {
                        key = 155
                    }

                    55 -> {
                        key = 225
                    }

                    56 -> {
                        key = 141
                    }

                    57 -> {
                        key = 238
                    }

                    58 -> {
                        key = 152
                    }

                    59 -> {
                        key = 158
                    }

                    60 -> {
                        key = 45
                    }

                    61 -> {
                        key = 167
                    }

                    62 -> {
                        key = 134
                    }

                    63 -> {
                        key = 237
                    }

                    64 -> {
                        key = 227
                    }

                    65 -> {
                        key = 82
                    }

                    66 -> {
                        key = 181
                    }

                    67 -> {
                        key = 77
                    }

                    68 -> {
                        key = 15
                    }

                    69 -> {
                        key = 39
                    }

                    70 -> {
                        key = 172
                    }

                    71 -> {
                        key = 11
                    }

                    72 -> {
                        key = 126
                    }

                    73 -> {
                        key = 179
                    }

                    74 -> {
                        key = 192
                    }

                    75 -> {
                        key = 228
                    }

                    76 -> {
                        key = 8
                    }

                    77 -> {
                        key = 78
                    }

                    78 -> {
                        key = 66
                    }

                    79 -> {
                        key = 138
                    }

                    80 -> {
                        key = 88
                    }

                    81 -> {
                        key = 208
                    }

                    82 -> {
                        key = 150
                    }

                    83 -> {
                        key = 105
                    }

                    84 -> {
                        key = 132
                    }

                    85 -> {
                        key = 5
                    }

                    86 -> {
                        key = 162
                    }

                    87 -> {
                        key = 72
                    }

                    88 -> {
                        key = 114
                    }

                    89 -> {
                        key = 53
                    }

                    90 -> {
                        key = 198
                    }

                    91 -> {
                        key = 250
                    }

                    92 -> {
                        key = 46
                    }

                    93 -> {
                        key = 157
                    }

                    94 -> {
                        key = 188
                    }

                    95 -> {
                        key = 244
                    }

                    96 -> {
                        key = 100
                    }

                    97 -> {
                        key = 36
                    }

                    98 -> {
                        key = 146
                    }

                    99 -> {
                        key = 109
                    }

                    100 -> {
                        key = 212
                    }

                    101 -> {
                        key = 6
                    }

                    102 -> {
                        key = 144
                    }

                    103 -> {
                        key = 133
                    }

                    104 -> {
                        key = 252
                    }

                    105 -> {
                        key = 169
                    }

                    106 -> {
                        key = 9
                    }

                    107 -> {
                        key = 27
                    }

                    108 -> {
                        key = 175
                    }

                    109 -> {
                        key = 122
                    }

                    110 -> {
                        key = 54
                    }

                    111 -> {
                        key = 203
                    }

                    112 -> {
                        key = 61
                    }

                    113 -> {
                        key = 84
                    }

                    114 -> {
                        key = 56
                    }

                    115 -> {
                        key = 62
                    }

                    116 -> {
                        key = 241
                    }

                    117 -> {
                        key = 214
                    }

                    118 -> {
                        key = 211
                    }

                    119 -> {
                        key = 231
                    }

                    120 -> {
                        key = 206
                    }

                    121 -> {
                        key = 4
                    }

                    122 -> {
                        key = 71
                    }

                    123 -> {
                        key = 219
                    }

                    124 -> {
                        key = 131
                    }

                    125 -> {
                        key = 156
                    }

                    126 -> {
                        key = 209
                    }

                    127 -> {
                        key = 137
                    }

                    128 -> {
                        key = 19
                    }

                    129 -> {
                        key = 47
                    }

                    130 -> {
                        key = 183
                    }

                    131 -> {
                        key = 149
                    }

                    132 -> {
                        key = 83
                    }

                    133 -> {
                        key = 18
                    }

                    134 -> {
                        key = 202
                    }

                    135 -> {
                        key = 121
                    }

                    136 -> {
                        key = 115
                    }

                    137 -> {
                        key = 35
                    }

                    138 -> {
                        key = 1
                    }

                    139 -> {
                        key = 80
                    }

                    140 -> {
                        key = 193
                    }

                    141 -> {
                        key = 95
                    }

                    142 -> {
                        key = 111
                    }

                    143 -> {
                        key = 182
                    }

                    144 -> {
                        key = 37
                    }

                    145 -> {
                        key = 218
                    }

                    146 -> {
                        key = 57
                    }

                    147 -> {
                        key = 140
                    }

                    148 -> {
                        key = 97
                    }

                    149 -> {
                        key = 17
                    }

                    150 -> {
                        key = 135
                    }

                    151 -> {
                        key = 103
                    }

                    152 -> {
                        key = 253
                    }

                    153 -> {
                        key = 129
                    }

                    154 -> {
                        key = 240
                    }

                    155 -> {
                        key = 210
                    }

                    156 -> {
                        key = 120
                    }

                    157 -> {
                        key = 75
                    }

                    158 -> {
                        key = 86
                    }

                    159 -> {
                        key = 160
                    }

                    160 -> {
                        key = 33
                    }

                    161 -> {
                        key = 69
                    }

                    162 -> {
                        key = 148
                    }

                    163 -> {
                        key = 234
                    }

                    164 -> {
                        key = 106
                    }

                    165 -> {
                        key = 170
                    }

                    166 -> {
                        key = 233
                    }

                    167 -> {
                        key = 108
                    }

                    168 -> {
                        key = 40
                    }

                    169 -> {
                        key = 125
                    }

                    170 -> {
                        key = 251
                    }

                    171 -> {
                        key = 58
                    }

                    172 -> {
                        key = 185
                    }

                    173 -> {
                        key = 90
                    }

                    174 -> {
                        key = 151
                    }

                    175 -> {
                        key = 249
                    }

                    176 -> {
                        key = 136
                    }

                    177 -> {
                        key = 217
                    }

                    178 -> {
                        key = 147
                    }

                    179 -> {
                        key = 110
                    }

                    180 -> {
                        key = 116
                    }

                    181 -> {
                        key = 89
                    }

                    182 -> {
                        key = 166
                    }

                    183 -> {
                        key = 32
                    }

                    184 -> {
                        key = 184
                    }

                    185 -> {
                        key = 195
                    }

                    186 -> {
                        key = 101
                    }

                    187 -> {
                        key = 68
                    }

                    188 -> {
                        key = 236
                    }

                    189 -> {
                        key = 92
                    }

                    190 -> {
                        key = 41
                    }

                    191 -> {
                        key = 23
                    }

                    192 -> {
                        key = 25
                    }

                    193 -> {
                        key = 21
                    }

                    194 -> {
                        key = 239
                    }

                    195 -> {
                        key = 74
                    }

                    196 -> {
                        key = 63
                    }

                    197 -> {
                        key = 55
                    }

                    198 -> {
                        key = 226
                    }

                    199 -> {
                        key = 102
                    }

                    200 -> {
                        key = 139
                    }

                    201 -> {
                        key = 118
                    }

                    202 -> {
                        key = 91
                    }

                    203 -> {
                        key = 154
                    }

                    204 -> {
                        key = 98
                    }

                    205 -> {
                        key = 205
                    }

                    206 -> {
                        key = 161
                    }

                    207 -> {
                        key = 215
                    }

                    208 -> {
                        key = 247
                    }

                    209 -> {
                        key = 230
                    }

                    210 -> {
                        key = 12
                    }

                    211 -> {
                        key = 96
                    }

                    212 -> {
                        key = 7
                    }

                    213 -> {
                        key = 107
                    }

                    214 -> {
                        key = 187
                    }

                    215 -> {
                        key = 171
                    }

                    216 -> {
                        key = 16
                    }

                    217 -> {
                        key = 44
                    }

                    218 -> {
                        key = 196
                    }

                    219 -> {
                        key = 0
                    }

                    220 -> {
                        key = 164
                    }

                    221 -> {
                        key = 29
                    }

                    222 -> {
                        key = 143
                    }

                    223 -> {
                        key = 224
                    }

                    224 -> {
                        key = 178
                    }

                    225 -> {
                        key = 113
                    }

                    226 -> {
                        key = 30
                    }

                    227 -> {
                        key = 255
                    }

                    228 -> {
                        key = 50
                    }

                    229 -> {
                        key = 13
                    }

                    230 -> {
                        key = 232
                    }

                    231 -> {
                        key = 189
                    }

                    232 -> {
                        key = 168
                    }

                    233 -> {
                        key = 176
                    }

                    234 -> {
                        key = 246
                    }

                    235 -> {
                        key = 174
                    }

                    236 -> {
                        key = 200
                    }

                    237 -> {
                        key = 76
                    }

                    238 -> {
                        key = 177
                    }

                    239 -> {
                        key = 59
                    }

                    240 -> {
                        key = 197
                    }

                    241 -> {
                        key = 2
                    }

                    242 -> {
                        key = 222
                    }

                    243 -> {
                        key = 216
                    }

                    244 -> {
                        key = 199
                    }

                    245 -> {
                        key = 159
                    }

                    246 -> {
                        key = 248
                    }

                    247 -> {
                        key = 235
                    }

                    248 -> {
                        key = 213
                    }

                    249 -> {
                        key = 104
                    }

                    250 -> {
                        key = 153
                    }

                    251 -> {
                        key = 64
                    }

                    252 -> {
                        key = 117
                    }

                    253 -> {
                        key = 163
                    }

                    254 -> {
                        key = 207
                    }

                    else -> {
                        key = 165
                    }
                }

                // Each of the seed's two low bytes, minus the table key and wrapped into 0 to 255,
                // starts one key stream: the low byte for even positions and the second byte for
                // odd ones. For seed 30481 the bytes are 17 and 119; with a table key of 20 the
                // even key would be 17 - 20 + 256 = 253.
                var evenKey = seed and 255
                evenKey = evenKey - key
                if (evenKey < 0) {
                    evenKey += 256
                }

                var oddKey = seed and 0xffff
                oddKey = oddKey ushr 8
                oddKey -= key
                if (oddKey < 0) {
                    oddKey += 256
                }

                // Even and odd positions use separate key streams. After a character is unmasked,
                // its stream's key is rotated and XORed with that character's unmasked low byte,
                // so each output character depends on every earlier character of the same parity.
                for (position in chars.indices) {
                    if (position % 2 == 0) {
                        chars[position] = (chars[position].code xor evenKey).toChar()
                        // shl 5 or ushr 3, followed by the and 255 below, is an 8-bit left rotate
                        // by 5. For example, 253 (11111101) becomes 10111111, which is 191.
                        evenKey = evenKey shl 5 or (evenKey ushr 3)
                        evenKey = evenKey xor (chars[position].code and 255)
                        evenKey = evenKey and 255
                    } else {
                        chars[position] = (chars[position].code xor oddKey).toChar()
                        oddKey = oddKey shl 5 or (oddKey ushr 3)
                        oddKey = oddKey xor (chars[position].code and 255)
                        oddKey = oddKey and 255
                    }
                }

                // Written once per index; later calls return this interned string whatever seed
                // they pass.
                decodedStrings[index] = String(chars).intern()
            }

            return decodedStrings[index]
        }
    }

}
