/*
 * Stores binary content in randomly named files under a data directory and indexes each file by a
 * hash string in a database table that also holds a label. Hash keys, file names and labels are
 * reversed and XOR-masked by scramble, wrapped in a three-byte header 0x10 0x49 0x65 plus a 0x0F
 * trailer, then Base64-encoded. File contents get the same framing without Base64. Statement text
 * and column names come from decodeString. storeEntry writes the file before inserting its row.
 * lookupPath and loadEntry find rows by the encoded hash and delete rows whose file is gone, and
 * pruneStaleFiles removes files that no row names.
 */
package org.lorvenor

import com.google.common.hash.Hashing
import java.io.File
import java.sql.Connection
import java.sql.DriverManager
import java.sql.ResultSet
import java.util.Base64
import java.util.UUID
import kotlin.text.Charsets
import kotlin.text.trimIndent

object BlobFileCache {
    /**
     * Filled once when the object is initialized. Each slot is one unpacked entry, and
     * decodeString addresses it by index.
     */
    private val encodedStrings: Array<String?> = unpackStrings()
    /**
     * Per-slot cache for decodeString, sized like encodedStrings. A slot stays null until its
     * first decode.
     */
    private val decodedStrings = arrayOfNulls<String>(29)

    /**
     * Opened on first access, so the database directory, file and schema are set up then rather
     * than at object load. Kotlin's default lazy initialization is synchronized, so this runs at
     * most once.
     */
    private val connection: Connection by lazy { openConnection() }
    /**
     * Resolved and created on first access by any method that reads or writes cache files.
     */
    private val cacheDir: File by lazy { createCacheDir() }

    // Splits the packed string blocks into their length-prefixed entries and unmasks each one.
    private fun unpackStrings(): Array<String?> {
        // Holds at most 29 entries; a 30th entry would throw an index exception at the store
        // below.
        val strings = arrayOfNulls<String>(29)
        var count = 0
        var data = ""
        var length = data.length
        // Length of the first entry in the current block. Later lengths are read from the block
        // itself.
        var chunk = 2
        var pos = -1
        // Per-block XOR key. For example, with key 11 the character at position 0 uses mask 40,
        // giving 11 xor 40 = 35.
        var key = 11
        var lastBlock = false
        // The loop only starts when the first block has characters.
        if (data.length > 0)
        while (true) {
            // Skips the length character in front of each entry; starting from -1 it lands on
            // index 0 for the first entry.
            pos++
            val chars = data.substring(pos, pos + chunk).toCharArray()
            var j = 0
            do {
                // The mask cycles through seven values by position within the entry, so positions
                // j and j+7 share a mask.
                val mask = when (j % 7) {
                    0 -> 40
                    1 -> 60
                    2 -> 67
                    3 -> 100
                    4 -> 113
                    5 -> 114
                    else -> 89
                }
                chars[j] = (chars[j].code xor (key xor mask)).toChar()
                j++
            } while (j < chars.size)
            strings[count++] = String(chars).intern()
            pos += chunk
            // While characters remain, the character at pos gives the next entry's length, and the
            // pos++ at the top of the loop then steps over it.
            if (pos < length) {
                chunk = data[pos].code
                continue
            }
            // After the first block is used up, the loop switches once to the second block with
            // its own first length (13) and key (77), then stops when that block ends.
            if (lastBlock) break
            lastBlock = true
            data = ""
            length = data.length
            chunk = 13
            pos = -1
            key = 77
        }
        return strings
    }

    // Decodes an entry of the string table once and caches the result.
    private fun decodeString(id: Int, key: Int): String {
        // Maps the caller's id to a 16-bit slot number. For example, id -2654 gives (-2654 xor
        // -2626) and 0xffff = 2653 xor 2625 = 28.
        val index = (id xor -0xa42) and 0xffff
        // A slot that was never unpacked yields an empty string and is not cached.
        if (encodedStrings[index] == null) return ""
        if (decodedStrings[index] == null) {
            val cs = encodedStrings[index]!!.toCharArray()
            // The low byte of the entry's first character picks the seed from this 256-way table.
            // The first character itself is still decoded and kept in the result.
            val seed = when (cs[0].code and 0xff) {
                0 -> 0
                1 -> 198
                2 -> 144
                3 -> 253
                4 -> 108
                5 -> 249
                6 -> 34
                7 -> 177
                8 -> 209
                9 -> 39
                10 -> 111
                11 -> 176
                12 -> 142
                13 -> 207
                14 -> 118
                15 -> 228
                16 -> 114
                17 -> 212
                18 -> 70
                19 -> 143
                20 -> 81
                21 -> 40
                22 -> 112
                23 -> 137
                24 -> 216
                25 -> 225
                26 -> 38
                27 -> 58
                28 -> 189
                29 -> 20
                30 -> 250
                31 -> 85
                32 -> 185
                33 -> 88
                34 -> 200
                35 -> 186
                36 -> 135
                37 -> 155
                38 -> 99
                39 -> 113
                40 -> 23
                41 -> 136
                42 -> 168
                43 -> 24
                44 -> 165
                45 -> 196
                46 -> 25
                47 -> 60
                48 -> 224
                49 -> 26
                50 -> 153
                51 -> 247
                52 -> 154
                53 -> 167
                54 -> 187
                55 -> 101
                56 -> 138
                57 -> 121
                58 -> 18
                59 -> 129
                60 -> 100
                61 -> 122
                62 -> 95
                63 -> 243
                64 -> 21
                65 -> 63
                66 -> 90
                67 -> 10
                68 -> 181
                69 -> 205
                70 -> 193
                71 -> 55
                72 -> 50
                73 -> 208
                74 -> 31
                75 -> 190
                76 -> 244
                77 -> 125
                78 -> 226
                79 -> 202
                80 -> 240
                81 -> 217
                82 -> 170
                83 -> 182
                84 -> 239
                85 -> 117
                86 -> 86
                87 -> 220
                88 -> 75
                89 -> 65
                90 -> 159
                91 -> 126
                92 -> 139
                93 -> 109
                94 -> 233
                95 -> 36
                96 -> 180
                97 -> 156
                98 -> 199
                99 -> 127
                100 -> 223
                101 -> 183
                102 -> 178
                103 -> 4
                104 -> 252
                105 -> 146
                106 -> 254
                107 -> 67
                108 -> 49
                109 -> 188
                110 -> 92
                111 -> 30
                112 -> 91
                113 -> 201
                114 -> 130
                115 -> 12
                116 -> 222
                117 -> 210
                118 -> 169
                119 -> 184
                120 -> 80
                121 -> 96
                122 -> 195
                123 -> 115
                124 -> 82
                125 -> 179
                126 -> 160
                127 -> 47
                128 -> 5
                129 -> 171
                130 -> 73
                131 -> 51
                132 -> 162
                133 -> 197
                134 -> 238
                135 -> 203
                136 -> 147
                137 -> 107
                138 -> 77
                139 -> 149
                140 -> 158
                141 -> 14
                142 -> 145
                143 -> 166
                144 -> 74
                145 -> 72
                146 -> 105
                147 -> 41
                148 -> 229
                149 -> 255
                150 -> 44
                151 -> 213
                152 -> 192
                153 -> 59
                154 -> 7
                155 -> 3
                156 -> 175
                157 -> 78
                158 -> 8
                159 -> 120
                160 -> 218
                161 -> 1
                162 -> 133
                163 -> 35
                164 -> 42
                165 -> 104
                166 -> 134
                167 -> 132
                168 -> 131
                169 -> 241
                170 -> 206
                171 -> 45
                172 -> 141
                173 -> 102
                174 -> 16
                175 -> 123
                176 -> 52
                177 -> 245
                178 -> 94
                179 -> 22
                180 -> 151
                181 -> 76
                182 -> 71
                183 -> 116
                184 -> 56
                185 -> 242
                186 -> 157
                187 -> 128
                188 -> 87
                189 -> 66
                190 -> 110
                191 -> 33
                192 -> 148
                193 -> 204
                194 -> 89
                195 -> 57
                196 -> 237
                197 -> 173
                198 -> 93
                199 -> 234
                200 -> 174
                201 -> 106
                202 -> 84
                203 -> 232
                204 -> 163
                205 -> 140
                206 -> 13
                207 -> 15
                208 -> 83
                209 -> 48
                210 -> 227
                211 -> 69
                212 -> 119
                213 -> 68
                214 -> 124
                215 -> 54
                216 -> 97
                217 -> 161
                218 -> 11
                219 -> 46
                220 -> 235
                221 -> 9
                222 -> 98
                223 -> 221
                224 -> 32
                225 -> 53
                226 -> 231
                227 -> 64
                228 -> 17
                229 -> 248
                230 -> 230
                231 -> 164
                232 -> 211
                233 -> 2
                234 -> 194
                235 -> 191
                236 -> 150
                237 -> 37
                238 -> 214
                239 -> 6
                240 -> 62
                241 -> 215
                242 -> 29
                243 -> 152
                244 -> 236
                245 -> 27
                246 -> 219
                247 -> 172
                248 -> 43
                249 -> 28
                250 -> 251
                251 -> 61
                252 -> 79
                253 -> 103
                254 -> 246
                else -> 19
            }
            // Splits key into two 8-bit streams, each reduced by the seed modulo 256. For example,
            // key -11927 is 0xD169 in 16 bits, so low starts at 0x69 = 105 and high at 0xD1 = 209;
            // with seed 100 they become 5 and 109.
            var low = (key and 0xff) - seed
            if (low < 0) low += 256
            var high = ((key and 0xffff) ushr 8) - seed
            if (high < 0) high += 256
            // Even positions use the low stream and odd positions use the high stream. After each
            // character, the stream is rotated right by 3 bits within a byte and XORed with the
            // decoded character, so every later key byte depends on earlier output. For example, 5
            // rotates to 160.
            for (j in cs.indices) {
                if (j % 2 == 0) {
                    cs[j] = (cs[j].code xor low).toChar()
                    low = (((low ushr 3) or (low shl 5)) xor cs[j].code) and 0xff
                } else {
                    cs[j] = (cs[j].code xor high).toChar()
                    high = (((high ushr 3) or (high shl 5)) xor cs[j].code) and 0xff
                }
            }
            // Caching means each slot's work is done once; later calls ignore key and return the
            // stored string.
            decodedStrings[index] = String(cs).intern()
        }
        return decodedStrings[index]!!
    }

    // Reverses the bytes and masks each one; applying it twice restores the input.
    private fun scramble(bytes: ByteArray): ByteArray =
        ByteArray(bytes.size) { i -> (bytes[bytes.size - 1 - i].toInt() xor 6 xor 0xF3 xor 0xC1).toByte() }

    /**
     * Runs the single setup statement from slot 28. The result is JDBC's execute flag, and the
     * caller does not check it.
     */
    private fun initSchema(conn: Connection): Boolean = conn.createStatement().use { stmt ->
        stmt.execute(decodeString(id = -2654, key = -11927))
    }

    /**
     * The database file sits two path levels below the data directory, and missing parent
     * directories are created first. The URL is a fixed prefix plus the absolute path. This one
     * connection serves every later statement in the object.
     */
    private fun openConnection(): Connection {
        val baseDir = KeyProvider.dataDirectory()
        val dbFile = baseDir.resolve(decodeString(id = -2625, key = 9961)).resolve(decodeString(id = -2644, key = 11883))
        if (!dbFile.parentFile.exists()) dbFile.parentFile.mkdirs()
        val conn = DriverManager.getConnection("${decodeString(id = -2630, key = 21020)}${dbFile.absolutePath}")
        // Schema setup is retried for up to about ten seconds, so a database that is briefly
        // locked does not fail the first access.
        retryWithBackoff(timeoutMs = 10000) { initSchema(conn) }
        return conn
    }

    /**
     * scramble's three masks combine to a single XOR with 0x34. For example, the one byte 0x41
     * becomes 0x75, and is framed as 10 49 65 75 0F before Base64 encoding.
     */
    private fun encodePayload(bytes: ByteArray): String {
        val result = scramble(bytes)
        return Base64.getEncoder().encodeToString(byteArrayOf(0x10, 0x49, 0x65) + result + byteArrayOf(0x0F))
    }

    private fun createCacheDir(): File {
        val dir = KeyProvider.dataDirectory().resolve(decodeString(id = -2649, key = -20038))
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    /**
     * Returns null when any frame marker is wrong, which lets callers treat foreign or damaged
     * values as a miss. The input must have at least three bytes.
     */
    private fun decodePayload(payload: ByteArray): ByteArray? {
        if (payload[0] != 0x10.toByte() || payload[1] != 0x49.toByte() ||
            payload[2] != 0x65.toByte() || payload[payload.size - 1] != 0x0F.toByte()
        ) return null
        // Drops the three header bytes and the trailer. scramble then undoes its own earlier
        // application.
        return scramble(payload.copyOfRange(3, payload.size - 1))
    }

    /**
     * Retries block on any Exception until more than timeoutMs has passed since the first attempt,
     * then rethrows the latest one. The deadline is only checked after a failure, so a slow call
     * can overrun it.
     */
    private fun <T> retryWithBackoff(timeoutMs: Long, block: () -> T): T {
        val start = System.currentTimeMillis()
        var attempt = 0
        while (true) {
            try {
                return block()
            } catch (e: Exception) {
                if (System.currentTimeMillis() - start > timeoutMs) throw e
                // Backoff grows with the attempt count. For example, the third retry sleeps
                // between 10+3*2 = 16 and 30+3*10 = 60 ms.
                attempt++
                Thread.sleep((10..30).random().toLong() + attempt * (2..10).random())
            }
        }
    }

    /**
     * Appends the encoded hash to the statement prefix. The caller reads the returned result set
     * inside use.
     */
    private fun lookupEntryQuery(name: String): ResultSet = connection.createStatement()
        .query("${decodeString(id = -2648, key = -3869)}${name}")

    private fun fetchContentQuery(name: String): ResultSet = connection.createStatement()
        .query("${decodeString(id = -2635, key = -23530)}${name}")

    /**
     * Deletes the row for one encoded hash; lookupPath calls it when the row's file is gone.
     */
    private fun removeEntry(name: String): Boolean =
        connection.createStatement().use { it.execute("${decodeString(id = -2645, key = 9959)}${name}") }

    /**
     * Used by loadEntry both for a missing file and for a content hash mismatch.
     */
    private fun removeContentEntry(name: String): Boolean =
        connection.createStatement().use { it.execute("${decodeString(id = -2631, key = 1274)}${name}") }

    /**
     * Builds the insert from four fragments around the hash, file name and label. trimIndent then
     * strips whitespace that all lines share.
     */
    private fun insertEntry(hash: String, encodedPath: String, encodedLabel: String): Boolean =
        connection.createStatement().use { stmt ->
            stmt.execute(
                ("${decodeString(id = -2637, key = 1002)}${hash}" +
                    "${decodeString(id = -2642, key = -16616)}${encodedPath}" +
                    "${decodeString(id = -2640, key = -6977)}${encodedLabel}" +
                    decodeString(id = -2650, key = -20020)).trimIndent()
            )
        }

    private fun purgeAll(): Boolean = connection.createStatement().use { it.execute(decodeString(id = -2652, key = 25354)) }

    /**
     * Returns an empty string on any miss: no row, an undecodable file name or label, or a missing
     * file. The key must be encoded the same way as in storeEntry for the lookup to match. On a
     * hit the result is the file's absolute path, then a separator, then the label.
     */
    fun lookupPath(hash: String): String {
        val encodedHash = encodePayload(hash.toByteArray(Charsets.UTF_8))
        val result = retryWithBackoff(timeoutMs = 10000) { lookupEntryQuery(encodedHash) }
        return result.use { rs ->
            if (!rs.next()) return ""
            val filename = String(
                decodePayload(Base64.getDecoder().decode(rs.getString(""))) ?: return ""
            )
            val file = cacheDir.resolve(filename)
            if (!file.exists()) {
                // Removing a stale row gets a shorter one-second retry window than the lookup.
                retryWithBackoff(timeoutMs = 1000) { removeEntry(encodedHash) }
                return ""
            }
            val label = String(
                decodePayload(Base64.getDecoder().decode(rs.getString(decodeString(id = -2626, key = -12178)))) ?: return ""
            )
            "${file.absolutePath}${decodeString(id = -2634, key = 44)}$label"
        }
    }

    /**
     * Like lookupPath, but it returns the unframed file bytes with the label. Callers must pass
     * the MD5 as upper-case hex, because Guava's hex output is upper-cased before comparison.
     */
    fun loadEntry(hash: String): Pair<ByteArray, String>? {
        val encodedHash = encodePayload(hash.toByteArray(Charsets.UTF_8))
        val result = retryWithBackoff(timeoutMs = 10000) { fetchContentQuery(encodedHash) }
        return result.use { rs ->
            if (!rs.next()) return null
            val filename = String(
                decodePayload(Base64.getDecoder().decode(rs.getString(""))) ?: return null
            )
            val file = cacheDir.resolve(filename)
            if (!file.exists()) {
                retryWithBackoff(timeoutMs = 1000) { removeContentEntry(encodedHash) }
                return null
            }

            // Cache files hold raw framed bytes, not Base64, so they go straight to decodePayload.
            val encodedContent = file.readBytes()
            val encodedLabel = rs.getString(decodeString(id = -2636, key = 11805))
            val label = String(decodePayload(Base64.getDecoder().decode(encodedLabel)) ?: return null)
            val content = decodePayload(encodedContent) ?: return null
            val computedHash = Hashing.md5().hashBytes(content).toString().uppercase()
            if (computedHash != hash) {
                // On a mismatch only the row is removed. The file stays until pruneStaleFiles
                // finds no row naming it.
                retryWithBackoff(timeoutMs = 1000) { removeContentEntry(encodedHash) }
                return null
            }
            content to label
        }
    }

    /**
     * Each call writes a new UUID-named file, so storing the same hash twice leaves two files. If
     * the insert still fails after its half-second retry window, the exception propagates and the
     * file is left without a row.
     */
    fun storeEntry(hash: String, content: ByteArray, label: String) {
        val encodedHash = encodePayload(hash.toByteArray(Charsets.UTF_8))
        val filename = UUID.randomUUID().toString()
        cacheDir.resolve(filename).writeBytes(byteArrayOf(0x10, 0x49, 0x65) + scramble(content) + byteArrayOf(0x0F))
        val encodedFilename = encodePayload(filename.toByteArray(Charsets.UTF_8))
        val encodedLabel = encodePayload(label.toByteArray(Charsets.UTF_8))
        retryWithBackoff(timeoutMs = 500) { insertEntry(encodedHash, encodedFilename, encodedLabel) }
    }

    /**
     * Removes rows only. A following pruneStaleFiles then deletes every cache file, since no row
     * names them.
     */
    fun clearAll() {
        purgeAll()
    }

    /**
     * Collects the decoded file names of all rows, then deletes every file in the cache directory
     * that is not among them. A row whose name fails to decode adds nothing, so its file is
     * deleted too.
     */
    fun pruneStaleFiles() {
        val validFiles = hashSetOf<String>()
        connection.createStatement().use { stmt ->
            stmt.executeQuery(decodeString(id = -2639, key = 24270)).use { rs ->
                while (rs.next()) {
                    val decoded = decodePayload(Base64.getDecoder().decode(rs.getString(""))) ?: continue
                    validFiles.add(String(decoded))
                }
                // This runs only after all rows have been read. listFiles returns null when the
                // path is not a directory, and then nothing is deleted.
                cacheDir.listFiles()?.forEach { if (!validFiles.contains(it.name)) it.delete() }
            }
        }
    }
}
