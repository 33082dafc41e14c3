/*
 * Keeps byte blobs with a metadata string as files in a directory, with an SQLite table that maps
 * each key to its file name and metadata. store writes the framed data to a new file named by a
 * random UUID and then inserts a row. load and resolvePath look the row up, unframe the file name
 * and metadata, and drop the row when its file has vanished. Every key, file name, metadata value
 * and file body goes through one framing: UTF-8 bytes reversed, each xored with one mask, wrapped
 * in a three-byte prefix and a one-byte suffix, then Base64-encoded for the table. Database calls
 * go through retry, the companion opens the connection and cache directory lazily on first use,
 * and purgeOrphans removes files that no row names.
 */
package org.lorvenor

import java.io.File
import java.sql.Connection
import java.sql.DriverManager
import java.sql.ResultSet
import kotlin.random.Random
import org.lorvenor.CacheGuards.Checksum
import org.lorvenor.CacheGuards.Frame

/**
 * Only one instance exists, held in the companion's instance field, and every method shares the
 * companion's single lazily opened connection and cache directory.
 */
class SqliteFileCache private constructor() {

    // Keys, blob names, metadata and blob contents are stored framed as
    // [16, 73, 101] + reversed bytes xor-masked + [15].
    fun store(key: String, data: ByteArray, meta: String) {
        // The three masks xor together to 52. For example, key "ab" gives bytes 97, 98, reversed
        // to 98, 97, xored to 86, 85, and framed as 16, 73, 101, 86, 85, 15 before Base64. The
        // same key always gives the same text, which lets load and resolvePath find the row.
        val encodedKey = java.util.Base64.getEncoder().encodeToString(
            byteArrayOf(16, 73, 101) +
                    key.toByteArray().reversedArray()
                        .map { (it.toInt() xor 6 xor 243 xor 193).toByte() }
                        .toByteArray() + byteArrayOf(15))
        // Each call gets a fresh random UUID, so storing the same key twice writes a second file
        // rather than overwriting the first.
        val fileId = java.util.UUID.randomUUID().toString()
        val file = cacheDir.resolve(fileId)
        // The file body is written before its row exists. If the insert below gives up, the file
        // stays with no row naming it until purgeOrphans deletes it.
        file.writeBytes(
            byteArrayOf(16, 73, 101) +
                    data.reversedArray()
                        .map { (it.toInt() xor 6 xor 243 xor 193).toByte() }
                        .toByteArray() + byteArrayOf(15))
        // Only the bare name is recorded, and readers resolve it against cacheDir, so the row
        // holds no directory.
        val encodedBlobName = java.util.Base64.getEncoder().encodeToString(
            byteArrayOf(16, 73, 101) +
                    fileId.toByteArray().reversedArray()
                        .map { (it.toInt() xor 6 xor 243 xor 193).toByte() }
                        .toByteArray() + byteArrayOf(15))
        val encodedMeta = java.util.Base64.getEncoder().encodeToString(
            byteArrayOf(16, 73, 101) +
                    meta.toByteArray().reversedArray()
                        .map { (it.toInt() xor 6 xor 243 xor 193).toByte() }
                        .toByteArray() + byteArrayOf(15))
        // Insert errors are retried with random back-off for about 500 ms, after which the last
        // exception reaches the caller.
        retry(500) {
            insertEntry(encodedKey, encodedBlobName, encodedMeta)
        }
    }

    /**
     * Returns the key file's absolute path joined by a fixed separator to its metadata. It returns
     * an empty string when no row matches, a stored field has a bad frame, or the file is gone.
     */
    fun resolvePath(key: String): String {
        val encodedKey = java.util.Base64.getEncoder().encodeToString(
            byteArrayOf(16, 73, 101) +
                    key.toByteArray().reversedArray()
                        .map { (it.toInt() xor 6 xor 243 xor 193).toByte() }
                        .toByteArray() + byteArrayOf(15))
        // The lookup is retried for up to 10 seconds. use closes the ResultSet on every exit,
        // including the early returns, which leave resolvePath itself because use is inline.
        return retry(10_000) {
            selectRow(encodedKey)
        }.use rs@{ rs ->
            if (!rs.next()) return ""
            val encodedBlobNameBytes = java.util.Base64.getDecoder().decode(rs.getString(""))
            // The frame check reads the first three bytes and the last, and unframing needs at
            // least four bytes. A shorter decoded value throws instead of returning.
            if (encodedBlobNameBytes[0] != 16.toByte() || encodedBlobNameBytes[1] != 73.toByte() || encodedBlobNameBytes[2] != 101.toByte() || encodedBlobNameBytes[encodedBlobNameBytes.size - 1] != 15.toByte()) return ""
            // Unframing undoes store: it drops the prefix and suffix, reverses the bytes and xors
            // each one with the same mask, because xoring with 52 twice restores the byte.
            val blobName = encodedBlobNameBytes.copyOfRange(3, encodedBlobNameBytes.size - 1)
                .reversedArray()
                .map { (it.toInt() xor 6 xor 243 xor 193).toByte() }
                .toByteArray()
            val file = cacheDir.resolve(String(blobName))
            // A row whose file is missing is deleted so that later lookups miss at once. Errors
            // from the removal are retried for one second.
            if (!file.exists()) {
                retry(1_000) {
                    removeEntry(encodedKey)
                }
                return ""
            }
            // Metadata comes from another column of the same row and is unframed like the file
            // name.
            val encodedMetaBytes = java.util.Base64.getDecoder().decode(rs.getString(decodeString(29788, -31697)))
            if (encodedMetaBytes[0] != 16.toByte() || encodedMetaBytes[1] != 73.toByte() || encodedMetaBytes[2] != 101.toByte() || encodedMetaBytes[encodedMetaBytes.size - 1] != 15.toByte()) return ""
            file.absolutePath + decodeString(29771, 15983) + String(
                encodedMetaBytes.copyOfRange(3, encodedMetaBytes.size - 1)
                    .reversedArray()
                    .map { (it.toInt() xor 6 xor 243 xor 193).toByte() }
                    .toByteArray()
            )
        }
    }

    /**
     * Returns the stored data and metadata, or null when there is no row, a frame is bad, the file
     * is gone, or the data's MD5 no longer matches the key.
     */
    fun load(key: String): Pair<ByteArray, String>? {
        val encodedKey = java.util.Base64.getEncoder().encodeToString(
            byteArrayOf(16, 73, 101) +
                    key.toByteArray().reversedArray()
                        .map { (it.toInt() xor 6 xor 243 xor 193).toByte() }
                        .toByteArray() + byteArrayOf(15))
        // Uses selectRows rather than selectRow as in resolvePath, and only the first row is read.
        return retry(10_000) {
            selectRows(encodedKey)
        }.use rs@{ rs ->
            if (!rs.next()) return null
            val encodedBlobNameBytes = java.util.Base64.getDecoder().decode(rs.getString(""))
            if (encodedBlobNameBytes[0] != 16.toByte() || encodedBlobNameBytes[1] != 73.toByte() || encodedBlobNameBytes[2] != 101.toByte() || encodedBlobNameBytes[encodedBlobNameBytes.size - 1] != 15.toByte()) return null
            val blobName = encodedBlobNameBytes.copyOfRange(3, encodedBlobNameBytes.size - 1)
                .reversedArray()
                .map { (it.toInt() xor 6 xor 243 xor 193).toByte() }
                .toByteArray()
            val file = cacheDir.resolve(String(blobName))
            if (!file.exists()) {
                retry(1_000) {
                    removeEntry(encodedKey)
                }
                return null
            }

            // The whole file is read into memory before its frame is checked.
            val blob = file.readBytes()
            val encodedMetaBytes = java.util.Base64.getDecoder().decode(rs.getString(decodeString(29763, 791)))
            if (encodedMetaBytes[0] != 16.toByte() || encodedMetaBytes[1] != 73.toByte() || encodedMetaBytes[2] != 101.toByte() || encodedMetaBytes[encodedMetaBytes.size - 1] != 15.toByte()) return null
            val meta = String(
                encodedMetaBytes.copyOfRange(3, encodedMetaBytes.size - 1)
                    .reversedArray()
                    .map { (it.toInt() xor 6 xor 243 xor 193).toByte() }
                    .toByteArray()
            )
            // An empty file throws an index exception here, because blob[0] is read before any
            // length check.
            if (blob[0] != 16.toByte() || blob[1] != 73.toByte() || blob[2] != 101.toByte() || blob[blob.size - 1] != 15.toByte()) return null
            val data = blob.copyOfRange(3, blob.size - 1)
                .reversedArray()
                .map { (it.toInt() xor 6 xor 243 xor 193).toByte() }
                .toByteArray()

            // The key is the upper-case MD5 of the stored data; a mismatch drops the entry.
            val hash = com.google.common.hash.Hashing.md5().hashBytes(data).toString().uppercase()
            // Empty data hashes to D41D8CD98F00B204E9800998ECF8427E, so only that key can load an
            // empty blob, and a lower-case key never matches.
            if (hash != key) {
                // deleteEntry removes only the row. The file stays until purgeOrphans finds no row
                // naming it.
                retry(1_000) {
                    deleteEntry(encodedKey)
                }
                return null
            }
            // Only this normal result reaches the trailing also. Every null case above returns
            // from load directly and skips it.
            Pair(data, meta)
        }.also { if (Frame.isFlagSet()) Checksum.update(IntArray(5)) }
    }




    /**
     * Runs one statement on the shared connection with no retry, so a locked database fails at
     * once.
     */
    fun createTable() {
        connection.createStatement().use { stmt -> stmt.execute(decodeString(29765,31561,)) }
    }

    /**
     * Collects every file name that a table row holds, then deletes each file in cacheDir whose
     * name is not in that set. A row whose stored name has a bad frame adds nothing, so its file
     * is deleted too.
     */
    fun purgeOrphans() {
        connection.createStatement().use { stmt ->
            stmt.executeQuery(decodeString( 29777,-32685,)).use { rs ->
                val knownBlobNames = mutableSetOf<String>()
                while (rs.next()) {
                    val encodedBlobNameBytes = java.util.Base64.getDecoder().decode(rs.getString(""))
                    if (encodedBlobNameBytes[0] != 16.toByte() || encodedBlobNameBytes[1] != 73.toByte() || encodedBlobNameBytes[2] != 101.toByte() || encodedBlobNameBytes[encodedBlobNameBytes.size - 1] != 15.toByte()) continue
                    knownBlobNames.add(
                        String(
                            encodedBlobNameBytes.copyOfRange(3, encodedBlobNameBytes.size - 1)
                                .reversedArray()
                                .map { (it.toInt() xor 6 xor 243 xor 193).toByte() }
                                .toByteArray()
                        )
                    )
                }
                // listFiles returns null when cacheDir cannot be listed, and then nothing is
                // deleted.
                cacheDir.listFiles()?.forEach { file ->
                    if (file.name !in knownBlobNames) file.delete()
                }
            }
        }
    }

    companion object {

        /**
         * Created when the companion initializes; the connection and directory stay unopened until
         * first used.
         */
        val instance = SqliteFileCache()

        /**
         * Runs block until it returns and sleeps between failures. Once more than maxWaitMs has
         * passed since the first attempt, the next failure is rethrown. Only Exception is caught,
         * so an Error passes through at once.
         */
        private fun <T> retry(maxWaitMs: Long, block: () -> T): T {
            val start = System.currentTimeMillis()
            var attempt = 0
            while (true) {
                try {
                    return block()
                } catch (e: Exception) {
                    if (System.currentTimeMillis() - start > maxWaitMs) throw e
                    // The pause is 10 to 30 ms plus attempt times 2 to 10 ms, so the third retry
                    // waits 16 to 60 ms and pauses grow with each attempt.
                    attempt++
                    Thread.sleep(Random.nextInt(10, 31).toLong() + attempt * Random.nextInt(2, 11))
                }
            }
        }

        /**
         * Builds the database path under ColumnValue.baseDirectory, makes its parent directory if
         * needed, opens a JDBC connection and applies settings before returning it.
         */
        private fun openConnection(): Connection {
            val dbFile = ColumnValue.baseDirectory().resolve(decodeString( 29791,-15238,) ).resolve(decodeString( 29767,-13240,) )
            if (!dbFile.parentFile.exists()) dbFile.parentFile.mkdirs()
            val conn = DriverManager.getConnection(decodeString( 29766,-12568,) + dbFile.absolutePath)
            // Applying settings is retried for up to 10 seconds, so a busy database delays the
            // first use of connection instead of failing it.
            retry(maxWaitMs = 10_000) { applyPragmas(conn) }
            return conn
        }

        /**
         * Called once through the lazy cacheDir, and mkdirs also creates any missing parents.
         */
        private fun createCacheDir(): File {
            val dir = ColumnValue.baseDirectory().resolve(decodeString( 29773,9712,) )
            if (!dir.exists()) dir.mkdirs()
            return dir
        }

        private fun applyPragmas(conn: Connection): Boolean {
            return conn.createStatement().use { stmt ->
                stmt.execute(decodeString( 29782,-7504,))
            }
        }

        /**
         * The query is built by appending the Base64 key text, whose characters are only letters,
         * digits, plus, slash and equals.
         */
        private fun selectRow(encodedKey: String): ResultSet {
            return connection.createStatement()
                .query(decodeString( 29769,31002,) + encodedKey + "")
        }

        private fun selectRows(encodedKey: String): ResultSet {
            return connection.createStatement()
                .query(decodeString( 29784,-24028,) + encodedKey + "")
        }

        /**
         * The statement text is put together from four fixed pieces around the three Base64
         * values, and trimIndent then strips their common leading whitespace.
         */
        private fun insertEntry(encodedKey: String, encodedBlobName: String, encodedMeta: String): Boolean {
            return connection.createStatement().use { stmt ->
                stmt.execute(buildString {
                    append(decodeString( 29786,9262,))
                    append(encodedKey)
                    append(decodeString( 29783,14573,))
                    append(encodedBlobName)
                    append(decodeString( 29789,-811,))
                    append(encodedMeta)
                    append(decodeString( 29772,-28102,))
                }.trimIndent())
            }
        }

        /**
         * removeEntry and deleteEntry pass the same id and seed to decodeString, so they run the
         * same statement text.
         */
        private fun removeEntry(encodedKey: String): Boolean {
            return connection.createStatement().use { stmt ->
                stmt.execute(decodeString( 29768,11480,) + encodedKey + "")
            }
        }

        private fun deleteEntry(encodedKey: String): Boolean {
            return connection.createStatement().use { stmt ->
                stmt.execute(decodeString( 29768,11480,) + encodedKey + "")
            }
        }

        private fun touchEntry(encodedKey: String): Boolean {
            return connection.createStatement().use { stmt ->
                stmt.execute(decodeString( 29776,13317,) + encodedKey + "")
            }
        }



        // Each blob holds chunks separated by a length character; every chunk
        // character is xor-masked with the blob's seed and a position mask.
        private val encryptedStrings : Array<String?> = arrayOfNulls<String>(29).also { table ->
            var count = 0
            // Each triple gives a blob, the length of its first chunk and its seed. Decoded chunks
            // fill table in order, so both blobs together may yield at most 29 chunks.
            for ((blob, firstLength, seed) in listOf(Triple("", 4, 26), Triple("", 13, 48))) {
                var chunkLength = firstLength
                // pos starts at -1 so that the increment at the top of the loop lands on the first
                // chunk. After a chunk, pos points at the character holding the next length, and
                // the next increment skips it. With first length 4, characters 0 to 3 are read,
                // the length sits at 4, and the next chunk starts at 5.
                var pos = -1
                if (blob.length > 0)
                while (true) {
                    pos++
                    val chars = blob.substring(pos, pos + chunkLength).toCharArray()
                    for (j in chars.indices) {
                        // For j = 8 the case is 1, so with seed 26 the character is xored with 26
                        // xor 56 = 34.
                        val mask = when (j % 7) {
                            0 -> 60
                            1 -> 56
                            2 -> 5
                            3 -> 71
                            4 -> 122
                            5 -> 57
                            else -> 51
                        }
                        chars[j] = (chars[j].code xor (seed xor mask)).toChar()
                    }
                    // intern makes equal decoded strings share one instance.
                    table[count++] = chars.concatToString().intern()
                    pos += chunkLength
                    // Each chunk length must keep its substring inside the blob, or substring
                    // throws.
                    if (pos >= blob.length) break
                    chunkLength = blob[pos].code
                }
            }
        }
        /**
         * Caches each string the first time decodeString works it out, with the same slots as
         * encryptedStrings.
         */
        private val decryptedStrings : Array<String?> = arrayOfNulls(29)
        /**
         * id picks a slot by xor with 29791, keeping the low 16 bits, so 29788 gives slot 3 and
         * 29768 gives slot 23. A slot outside 0 to 28 throws, and an empty slot yields an empty
         * string. The result is cached, so seed matters only on the first call for a slot.
         */
        private fun decodeString(id: Int, seed: Int): String? {
            val index = (id xor 29791) and 65535
            if (encryptedStrings[index] == null) return ""
            if(decryptedStrings[index] == null) {
                val chars = encryptedStrings[index]!!.toCharArray()
                // The starting key is looked up by the low byte of the first stored character, and
                // only 255 falls to the else branch.
                val key = when(chars[0].code and 255) {
                    0 -> 127
                    1 -> 152
                    2 -> 106
                    3 -> 239
                    4 -> 52
                    5 -> 46
                    6 -> 163
                    7 -> 16
                    8 -> 190
                    9 -> 142
                    10 -> 133
                    11 -> 208
                    12 -> 118
                    13 -> 65
                    14 -> 231
                    15 -> 126
                    16 -> 82
                    17 -> 224
                    18 -> 44
                    19 -> 165
                    20 -> 29
                    21 -> 180
                    22 -> 154
                    23 -> 218
                    24 -> 93
                    25 -> 229
                    26 -> 255
                    27 -> 241
                    28 -> 22
                    29 -> 160
                    30 -> 54
                    31 -> 162
                    32 -> 220
                    33 -> 30
                    34 -> 43
                    35 -> 194
                    36 -> 85
                    37 -> 189
                    38 -> 56
                    39 -> 146
                    40 -> 89
                    41 -> 110
                    42 -> 230
                    43 -> 201
                    44 -> 191
                    45 -> 211
                    46 -> 225
                    47 -> 207
                    48 -> 13
                    49 -> 98
                    50 -> 117
                    51 -> 183
                    52 -> 156
                    53 -> 9
                    54 -> 228
                    55 -> 31
                    56 -> 75
                    57 -> 91
                    58 -> 10
                    59 -> 193
                    60 -> 48
                    61 -> 227
                    62 -> 97
                    63 -> 240
                    64 -> 17
                    65 -> 15
                    66 -> 102
                    67 -> 34
                    68 -> 210
                    69 -> 27
                    70 -> 182
                    71 -> 4
                    72 -> 81
                    73 -> 73
                    74 -> 187
                    75 -> 78
                    76 -> 192
                    77 -> 51
                    78 -> 206
                    79 -> 252
                    80 -> 23
                    81 -> 196
                    82 -> 139
                    83 -> 111
                    84 -> 136
                    85 -> 5
                    86 -> 119
                    87 -> 161
                    88 -> 68
                    89 -> 6
                    90 -> 108
                    91 -> 184
                    92 -> 87
                    93 -> 36
                    94 -> 254
                    95 -> 148
                    96 -> 246
                    97 -> 0
                    98 -> 214
                    99 -> 174
                    100 -> 145
                    101 -> 69
                    102 -> 251
                    103 -> 219
                    104 -> 3
                    105 -> 202
                    106 -> 173
                    107 -> 41
                    108 -> 114
                    109 -> 83
                    110 -> 125
                    111 -> 66
                    112 -> 175
                    113 -> 199
                    114 -> 132
                    115 -> 57
                    116 -> 188
                    117 -> 122
                    118 -> 77
                    119 -> 26
                    120 -> 95
                    121 -> 167
                    122 -> 45
                    123 -> 88
                    124 -> 128
                    125 -> 176
                    126 -> 2
                    127 -> 236
                    128 -> 237
                    129 -> 47
                    130 -> 168
                    131 -> 42
                    132 -> 14
                    133 -> 159
                    134 -> 112
                    135 -> 171
                    136 -> 37
                    137 -> 238
                    138 -> 247
                    139 -> 39
                    140 -> 50
                    141 -> 137
                    142 -> 109
                    143 -> 53
                    144 -> 35
                    145 -> 104
                    146 -> 144
                    147 -> 24
                    148 -> 92
                    149 -> 135
                    150 -> 205
                    151 -> 21
                    152 -> 253
                    153 -> 25
                    154 -> 115
                    155 -> 70
                    156 -> 80
                    157 -> 96
                    158 -> 28
                    159 -> 120
                    160 -> 213
                    161 -> 62
                    162 -> 99
                    163 -> 61
                    164 -> 105
                    165 -> 113
                    166 -> 223
                    167 -> 1
                    168 -> 172
                    169 -> 249
                    170 -> 19
                    171 -> 215
                    172 -> 116
                    173 -> 103
                    174 -> 222
                    175 -> 40
                    176 -> 55
                    177 -> 86
                    178 -> 243
                    179 -> 179
                    180 -> 32
                    181 -> 63
                    182 -> 170
                    183 -> 198
                    184 -> 147
                    185 -> 11
                    186 -> 60
                    187 -> 209
                    188 -> 58
                    189 -> 233
                    190 -> 244
                    191 -> 232
                    192 -> 100
                    193 -> 226
                    194 -> 158
                    195 -> 250
                    196 -> 200
                    197 -> 248
                    198 -> 20
                    199 -> 216
                    200 -> 8
                    201 -> 79
                    202 -> 134
                    203 -> 181
                    204 -> 149
                    205 -> 7
                    206 -> 197
                    207 -> 67
                    208 -> 204
                    209 -> 185
                    210 -> 131
                    211 -> 129
                    212 -> 12
                    213 -> 18
                    214 -> 72
                    215 -> 138
                    216 -> 234
                    217 -> 143
                    218 -> 157
                    219 -> 203
                    220 -> 84
                    221 -> 221
                    222 -> 130
                    223 -> 121
                    224 -> 155
                    225 -> 235
                    226 -> 94
                    227 -> 186
                    228 -> 90
                    229 -> 76
                    230 -> 150
                    231 -> 166
                    232 -> 217
                    233 -> 177
                    234 -> 101
                    235 -> 38
                    236 -> 242
                    237 -> 71
                    238 -> 74
                    239 -> 153
                    240 -> 59
                    241 -> 245
                    242 -> 178
                    243 -> 64
                    244 -> 212
                    245 -> 140
                    246 -> 195
                    247 -> 151
                    248 -> 141
                    249 -> 49
                    250 -> 123
                    251 -> 33
                    252 -> 107
                    253 -> 164
                    254 -> 169
                    else -> 124
                }

                // The seed's low byte minus the key, wrapped into 0 to 255, starts the stream for
                // even positions, and its high byte does the same for odd positions. With key 100
                // and low byte 73, 73 - 100 = -27, plus 256 gives 229.
                var evenKey = (seed and 255) - key
                if(evenKey < 0) {
                    evenKey += 256
                }

                // Masking with 65535 first means a negative seed gives only its low 16 bits.
                var oddKey = (65535 and seed) ushr 8
                var oddRaw = oddKey - key
                if(oddRaw >= 0) {
                    oddKey = oddRaw
                } else {
                    oddKey = oddRaw + 256
                }

                // Even and odd positions each keep their own running key, so every character
                // depends on the earlier characters of the same parity.
                for(pos in chars.indices) {
                    val ch = chars[pos]
                    if(pos % 2 == 0) {
                        chars[pos] = (evenKey xor ch.code).toChar()
                        // These infix operators share one precedence and bind left to right. The
                        // line rotates the 8-bit key right by 3 and then xors in the decoded
                        // character, not the stored one. Key 229 (11100101) rotates to 10111100,
                        // which is 188, before the xor.
                        evenKey = evenKey ushr 3 or (evenKey shl 5) xor chars[pos].code
                        evenKey = evenKey and 255
                    } else {
                        chars[pos] = (oddKey xor ch.code).toChar()
                        oddKey = oddKey ushr 3 or (oddKey shl 5) xor chars[pos].code
                        oddKey = oddKey and 255
                    }

                }

                decryptedStrings[index] = chars.concatToString().intern()
            }
            return decryptedStrings[index]
        }

        /**
         * Opened on the first database call, after which every method shares this one connection.
         */
        private val connection: Connection by lazy { openConnection() }
        /**
         * Created on the first access from store, load, resolvePath or purgeOrphans.
         */
        private val cacheDir: File by lazy { createCacheDir() }
    }
}

/** [SqliteFileCache]'s folder names are hidden strings, which its lookup gives as `String?`. */
private fun File.resolve(relative: String?): File = resolve(File(relative.orEmpty()))
