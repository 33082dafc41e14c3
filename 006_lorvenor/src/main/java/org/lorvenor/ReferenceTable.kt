/*
 * Parses a versioned binary table of groups and their files into GroupEntry objects, with a
 * companion that supplies the messages read throws. read takes one ByteReader through the bytes in
 * a fixed column order: header, group id deltas, optional group name hashes, CRCs, optional sizes,
 * revisions, file counts, file id deltas and optional file name hashes. While parsing, entries are
 * keyed by their position, so each later column can reach its group by index. At the end the map
 * is re-keyed by group id. decodeString turns an id into a slot of the companion's tables and
 * caches each decoded string, so a slot is decoded at most once.
 */
package org.lorvenor

/**
 * Holds the header fields and group map from the most recent call to read; each call overwrites
 * them.
 */
class ReferenceTable {
    /**
     * Bit masks tested against the flags byte in read; with 1 and 4, a flags byte of 5 turns on
     * both name hashes and sizes.
     */
    val nameHashBit: Int = 1
    val sizeBit: Int = 4
    /**
     * Set from the first byte; read accepts only 5, 6 and 7, and the value picks whether extra is
     * present and whether counts are big smarts or unsigned shorts.
     */
    var version: Int = 0
    /**
     * Assigned only for version 6 and above, so a version 5 read leaves the value from an earlier
     * read, or 0 on a new object.
     */
    var extra: Int = 0
    var hasNameHashes: Boolean = false
    var hasSizes: Boolean = false
    /**
     * The getter is renamed because the property's default JVM getter would have the same
     * signature as the explicit getEntries function below.
     */
    @get:JvmName("entriesMap")
    var entries: MutableMap<Int, GroupEntry>? = null

    /**
     * Returns the map reference itself, so callers see and can change the live map; it is null
     * until read has run.
     */
    fun getEntries(): MutableMap<Int, GroupEntry>? = entries

    /**
     * Fills this object from bs, throwing IllegalArgumentException on an unsupported version or
     * unknown flag bits; ByteReader decides what happens when the data runs short.
     */
    fun read(bs: ByteArray) {
        // Control value of the obfuscated flow; non-zero in normal operation
        val mode = CacheStats.mode()
        val reader = ByteReader(bs)
        this.version = reader.readUnsignedByte()
        // Versions 4 and 8 both fail here, before any other byte is read.
        if (!(this.version >= 5 && this.version <= 7)) {
            throw IllegalArgumentException(decodeString(-595, 17272))
        }
        if (this.version >= 6) {
            this.extra = reader.readInt()
        }
        val flags = reader.readUnsignedByte()
        this.hasNameHashes = (flags and this.nameHashBit) != 0
        this.hasSizes = (flags and this.sizeBit) != 0
        // Clears the two known bits and rejects anything left; flags 3 gives 3 and not 5, which is
        // 2, so it throws, while flags 5 gives 0.
        if ((flags and (this.nameHashBit or this.sizeBit).inv()) != 0) {
            throw IllegalArgumentException(decodeString(-596, 15322))
        }
        // Version 7 reads the count and every later per-group or per-file count or delta as big
        // smarts; earlier versions read unsigned shorts.
        val count = if (this.version >= 7) reader.readBigSmart() else reader.readUnsignedShort()
        // A fresh map on each call; until the last step its keys are positions 0 to count-1, not
        // ids.
        this.entries = LinkedHashMap()
        // Deltas 3, 1, 5 give ids 3, 4 and 9; a delta of 0 repeats the previous id.
        var id = 0
        var index = 0
        while (index < count) {
            // Ids are stored as deltas from the previous id
            id += if (this.version >= 7) reader.readBigSmart() else reader.readUnsignedShort()
            val entry = GroupEntry()
            entry.setId(id)
            this.entries!![index] = entry
            index++
            if (mode == 0)
                // Only when mode is 0 does each group also pass a new four-slot null array to
                // ClientContext.setLookupStrings; the parsed data is the same either way.
                ClientContext.setLookupStrings(arrayOfNulls<String>(4))
        }
        // Each column holds one value per group in index order, so these loops must stay in this
        // order to match the byte layout; swapping two would shift every later read.
        if (this.hasNameHashes) {
            index = 0
            while (index < count) {
                val nameHash = reader.readInt()
                // The !! holds because the id loop inserted every key from 0 to count-1.
                val entry = this.entries!![index]!!
                entry.setNameHash(nameHash)
                index++
            }
        }
        index = 0
        // The CRC column is present whatever the flags are.
        while (index < count) {
            val crc = reader.readInt()
            val entry = this.entries!![index]!!
            entry.setCrc(crc)
            index++
        }
        if (this.hasSizes) {
            index = 0
            while (index < count) {
                // Per group, the compressed size comes before the uncompressed size.
                val compressedSize = reader.readInt()
                val size = reader.readInt()
                val entry = this.entries!![index]!!
                entry.setCompressedSize(compressedSize)
                entry.setSize(size)
                index++
            }
        }
        index = 0
        while (index < count) {
            // The revision column is also present whatever the flags are.
            val revision = reader.readInt()
            val entry = this.entries!![index]!!
            entry.setRevision(revision)
            index++
        }
        // All file counts come before any file ids, and they are needed again for the file name
        // hash column, so they are kept in this array.
        val fileCounts = IntArray(count)
        index = 0
        while (index < count) {
            fileCounts[index] = if (this.version >= 7) reader.readBigSmart() else reader.readUnsignedShort()
            index++
        }
        index = 0
        while (index < count) {
            val entry = this.entries!![index]
            val fileCount = fileCounts[index]
            // A file count of 0 gives an empty array and the inner loop reads nothing for that
            // group.
            entry!!.setFiles(arrayOfNulls<GroupFile>(fileCount))
            // Restarts at 0 for each group, so file deltas 0, 2, 1 give file ids 0, 2 and 3 within
            // that group.
            var total = 0
            for (fileIndex in 0 until fileCount) {
                // Values are stored as deltas from the previous file
                total += if (this.version >= 7) reader.readBigSmart() else reader.readUnsignedShort()
                // The array is fetched back through getFiles, and the null checks skip the store
                // if the getter returns null.
                val files = entry.getFiles()
                if (files != null) files[fileIndex] = GroupFile()
                val file = entry.getFiles()?.get(fileIndex)
                if (file != null) file.fileId = total
            }
            index++
        }
        // File name hashes follow group by group and then file by file, in the same order as the
        // file ids.
        if (this.hasNameHashes) {
            index = 0
            while (index < count) {
                val entry = this.entries!![index]
                val fileCount = fileCounts[index]
                for (fileIndex in 0 until fileCount) {
                    val file = entry!!.getFiles()?.get(fileIndex)
                    val nameHash = reader.readInt()
                    // The !! relies on the file id loop above having filled every slot of this
                    // group's files.
                    file!!.nameHash = nameHash
                }
                index++
            }
        }
        // Re-keys by group id while keeping index order; if two groups share an id, associateBy
        // keeps the later one and the earlier entry is dropped.
        this.entries = this.entries!!.values.associateBy { it.getId() }.toMutableMap()
    }

    /**
     * Static state shared by every ReferenceTable: a build number and the paired encoded and
     * decoded string tables used by decodeString.
     */
    companion object {
        @JvmField
        val BUILD: Int
        /**
         * Indexed by slot, with two slots; a null slot makes decodeString return an empty string.
         */
        private val encodedStrings: Array<String?>
        /**
         * Lazily filled cache, parallel to encodedStrings, holding each slot's result after its
         * first decode.
         */
        private val decodedStrings: Array<String?>

        // Builds the encoded string table used by decodeString
        init {
            // Splits data into chunks, the first 20 chars long, each later one preceded by a char
            // whose code gives its length. Each char is XORed with 29 XOR a key that cycles
            // through seven values by position, and the results are interned into consecutive
            // slots.
            val strings = arrayOfNulls<String>(2)
            var index = 0
            val data = ""
            val length = "".length
            var chunkLength = 20
            var offset = -1
            if (length > 0)
            while (true) {
                offset++
                val chars = data.substring(offset, offset + chunkLength).toCharArray()
                val charCount = chars.size
                var pos = 0
                // A one-char chunk starts with decrypt already true; otherwise the loop checks the
                // bound first. Both paths XOR every char exactly once.
                var decrypt = charCount <= 1
                while (true) {
                    if (decrypt) {
                        val key = when (pos % 7) {
                            0 -> 92
                            1 -> 69
                            2 -> 79
                            3 -> 96
                            4 -> 98
                            5 -> 98
                            else -> 60
                        }
                        chars[pos] = (chars[pos].code xor (29 xor key)).toChar()
                        pos++
                        decrypt = false
                        continue
                    }
                    if (charCount <= pos) break
                    decrypt = true
                }
                strings[index++] = String(chars).intern()
                // After this offset points at the next length char, and the loop's increment then
                // steps past it, so chunk text starts one char later.
                offset += chunkLength
                if (offset < length) {
                    chunkLength = data[offset].code
                    continue
                }
                break
            }
            encodedStrings = strings
            decodedStrings = arrayOfNulls<String>(2)
            BUILD = 8
        }

        /**
         * Returns the cached string for the slot derived from id; key is used only on the first
         * decode of a slot.
         */
        private fun decodeString(id: Int, key: Int): String {
            // -595 is 0xFFFFFDAD, so it XORs to slot 0, and -596 gives slot 1; these are the two
            // ids read uses, and both fit the two-slot tables.
            val slot = (id xor 0xfffffdad.toInt()) and 0xffff
            if (decodedStrings[slot] == null) {
                if (encodedStrings[slot] == null) return ""
                val chars = encodedStrings[slot]!!.toCharArray()
                var seed: Int
                // The seed comes from a 256-entry table indexed by the low byte of the first
                // char's code, with else covering 255; that first char is itself decoded below.
                when (chars[0].code and 0xff) {
                     0    -> seed = 178
                     1    -> seed = 127
                     2    -> seed = 196
                     3    -> seed = 201
                     4    -> seed = 129
                     5    -> seed = 179
                     6    -> seed = 224
                     7    -> seed = 243
                     8    -> seed = 55
                     9    -> seed = 176
                    10    -> seed = 30
                    11    -> seed = 219
                    12    -> seed = 58
                    13    -> seed = 59
                    14    -> seed = 121
                    15    -> seed = 80
                    16    -> seed = 252
                    17    -> seed = 82
                    18    -> seed = 91
                    19    -> seed = 71
                    20    -> seed = 81
                    21    -> seed = 20
                    22    -> seed = 237
                    23    -> seed = 207
                    24    -> seed = 85
                    25    -> seed = 107
                    26    -> seed = 188
                    27    -> seed = 177
                    28    -> seed = 109
                    29    -> seed = 173
                    30    -> seed = 8
                    31    -> seed = 102
                    32    -> seed = 42
                    33    -> seed = 146
                    34    -> seed = 57
                    35    -> seed = 222
                    36    -> seed = 174
                    37    -> seed = 135
                    38    -> seed = 53
                    39    -> seed = 23
                    40    -> seed = 5
                    41    -> seed = 175
                    42    -> seed = 14
                    43    -> seed = 2
                    44    -> seed = 234
                    45    -> seed = 32
                    46    -> seed = 238
                    47    -> seed = 22
                    48    -> seed = 139
                    49    -> seed = 131
                    50    -> seed = 39
                    51    -> seed = 231
                    52    -> seed = 124
                    53    -> seed = 164
                    54    -> seed = 197
                    55    -> seed = 50
                    56    -> seed = 189
                    57    -> seed = 190
                    58    -> seed = 27
                    59    -> seed = 134
                    60    -> seed = 0
                    61    -> seed = 246
                    62    -> seed = 226
                    63    -> seed = 183
                    64    -> seed = 1
                    65    -> seed = 66
                    66    -> seed = 184
                    67    -> seed = 140
                    68    -> seed = 212
                    69    -> seed = 117
                    70    -> seed = 220
                    71    -> seed = 62
                    72    -> seed = 49
                    73    -> seed = 213
                    74    -> seed = 223
                    75    -> seed = 100
                    76    -> seed = 232
                    77    -> seed = 244
                    78    -> seed = 182
                    79    -> seed = 38
                    80    -> seed = 194
                    81    -> seed = 163
                    82    -> seed = 254
                    83    -> seed = 193
                    84    -> seed = 148
                    85    -> seed = 247
                    86    -> seed = 192
                    87    -> seed = 31
                    88    -> seed = 128
                    89    -> seed = 119
                    90    -> seed = 133
                    91    -> seed = 153
                    92    -> seed = 120
                    93    -> seed = 236
                    94    -> seed = 65
                    95    -> seed = 112
                    96    -> seed = 88
                    97    -> seed = 96
                    98    -> seed = 233
                    99    -> seed = 26
                   100    -> seed = 106
                   101    -> seed = 143
                   102    -> seed = 210
                   103    -> seed = 6
                   104    -> seed = 186
                   105    -> seed = 167
                   106    -> seed = 126
                   107    -> seed = 16
                   108    -> seed = 105
                   109    -> seed = 19
                   110    -> seed = 111
                   111    -> seed = 218
                   112    -> seed = 34
                   113    -> seed = 158
                   114    -> seed = 56
                   115    -> seed = 76
                   116    -> seed = 110
                   117    -> seed = 75
                   118    -> seed = 46
                   119    -> seed = 93
                   120    -> seed = 145
                   121    -> seed = 36
                   122    -> seed = 228
                   123    -> seed = 187
                   124    -> seed = 35
                   125    -> seed = 69
                   126    -> seed = 225
                   127    -> seed = 154
                   128    -> seed = 125
                   129    -> seed = 141
                   130    -> seed = 113
                   131    -> seed = 9
                   132    -> seed = 29
                   133    -> seed = 255
                   134    -> seed = 11
                   135    -> seed = 43
                   136    -> seed = 251
                   137    -> seed = 74
                   138    -> seed = 99
                   139    -> seed = 227
                   140    -> seed = 191
                   141    -> seed = 160
                   142    -> seed = 205
                   143    -> seed = 77
                   144    -> seed = 170
                   145    -> seed = 73
                   146    -> seed = 195
                   147    -> seed = 204
                   148    -> seed = 138
                   149    -> seed = 98
                   150    -> seed = 169
                   151    -> seed = 108
                   152    -> seed = 87
                   153    -> seed = 239
                   154    -> seed = 250
                   155    -> seed = 235
                   156    -> seed = 15
                   157    -> seed = 18
                   158    -> seed = 45
                   159    -> seed = 60
                   160    -> seed = 132
                   161    -> seed = 40
                   162    -> seed = 52
                   163    -> seed = 54
                   164    -> seed = 4
                   165    -> seed = 249
                   166    -> seed = 72
                   167    -> seed = 68
                   168    -> seed = 147
                   169    -> seed = 44
                   170    -> seed = 142
                   171    -> seed = 168
                   172    -> seed = 161
                   173    -> seed = 25
                   174    -> seed = 241
                   175    -> seed = 156
                   176    -> seed = 114
                   177    -> seed = 13
                   178    -> seed = 101
                   179    -> seed = 202
                   180    -> seed = 94
                   181    -> seed = 24
                   182    -> seed = 206
                   183    -> seed = 122
                   184    -> seed = 157
                   185    -> seed = 21
                   186    -> seed = 203
                   187    -> seed = 12
                   188    -> seed = 115
                   189    -> seed = 137
                   190    -> seed = 90
                   191    -> seed = 89
                   192    -> seed = 118
                   193    -> seed = 155
                   194    -> seed = 37
                   195    -> seed = 150
                   196    -> seed = 253
                   197    -> seed = 248
                   198    -> seed = 123
                   199    -> seed = 84
                   200    -> seed = 95
                   201    -> seed = 116
                   202    -> seed = 144
                   203    -> seed = 78
                   204    -> seed = 28
                   205    -> seed = 103
                   206    -> seed = 166
                   207    -> seed = 198
                   208    -> seed = 51
                   209    -> seed = 83
                   210    -> seed = 230
                   211    -> seed = 17
                   212    -> seed = 171
                   213    -> seed = 41
                   214    -> seed = 217
                   215    -> seed = 216
                   216    -> seed = 136
                   217    -> seed = 200
                   218    -> seed = 33
                   219    -> seed = 64
                   220    -> seed = 130
                   221    -> seed = 181
                   222    -> seed = 242
                   223    -> seed = 185
                   224    -> seed = 165
                   225    -> seed = 229
                   226    -> seed = 7
                   227    -> seed = 208
                   228    -> seed = 67
                   229    -> seed = 47
                   230    -> seed = 61
                   231    -> seed = 48
                   232    -> seed = 86
                   233    -> seed = 221
                   234    -> seed = 245
                   235    -> seed = 63
                   236    -> seed = 3
                   237    -> seed = 180
                   238    -> seed = 211
                   239    -> seed = 159
                   240    -> seed = 214
                   241    -> seed = 70
                   242    -> seed = 10
                   243    -> seed = 92
                   244    -> seed = 240
                   245    -> seed = 162
                   246    -> seed = 152
                   247    -> seed = 172
                   248    -> seed = 104
                   249    -> seed = 79
                   250    -> seed = 151
                   251    -> seed = 199
                   252    -> seed = 97
                   253    -> seed = 209
                   254    -> seed = 149
                   else    -> seed = 215
                }
                // Each key is a byte of key minus the seed, wrapped into 0..255: for key 0x1234
                // and seed 80, evenKey is 52 - 80 + 256 = 228 and oddKey is 18 - 80 + 256 = 194.
                var evenKey = (key and 0xff) - seed
                if (evenKey < 0) evenKey += 0x100
                var oddKey = ((key and 0xffff).ushr(8)) - seed
                if (oddKey < 0) oddKey += 0x100
                // Even and odd positions use separate keys. After each char, its key is rotated
                // right by 3 within eight bits and XORed with the decoded char, so every later
                // char depends on those already decoded.
                for (pos in chars.indices) {
                    val c = chars[pos]
                    if (pos % 2 == 0) {
                        chars[pos] = (c.code xor evenKey).toChar()
                        evenKey = ((evenKey.ushr(3) or (evenKey shl 5)) xor chars[pos].code) and 0xff
                    } else {
                        chars[pos] = (c.code xor oddKey).toChar()
                        oddKey = ((oddKey.ushr(3) or (oddKey shl 5)) xor chars[pos].code) and 0xff
                    }
                }
                // Interned and cached, so later calls for this slot return at once and ignore
                // their key argument.
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }
    }
}
