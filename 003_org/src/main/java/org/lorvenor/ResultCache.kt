/*
 * Keeps a disk-backed cache that maps a string key to a byte blob plus a string value. Each blob
 * goes into its own randomly named file under a data directory. A database row links the key to
 * that file name and the value. Keys, file names, values and file contents all pass through the
 * private encode/decode byte transform, and keys, names and values are also Base64-wrapped before
 * reaching the database. Database calls go through retryWithBackoff, and all SQL text and path
 * names come from decodeString, which unmasks entries of the strings table on first use and caches
 * them.
 */
package org.lorvenor

import com.google.common.hash.Hashing
import java.sql.Connection
import java.sql.DriverManager
import java.util.Base64
import java.util.UUID

object ResultCache {
    /**
     * Opened on first access to connection, after the parent directory of the database file has
     * been created. The test statement is retried for up to 10 seconds, so a connection that stays
     * unusable makes the first caller wait that long and then rethrow.
     */
    private val connectionLazy =
        lazy {
            val lorvenorDir = Environment.paths.dataRoot().resolve(decodeString(-4995, -13660))
            val dbFile = lorvenorDir.resolve(decodeString(-5020, -21059))

            if (!dbFile.parentFile.exists()) {
                dbFile.parentFile.mkdirs()
            }

            val connection = DriverManager.getConnection(decodeString(-5010, -32619) + dbFile.absolutePath)
            retryWithBackoff(10_000) { testConnection(connection) }

            connection
        }
    private val connection get() = connectionLazy.value

    /**
     * Resolved and created once, on first access to dir; every blob file lives directly in this
     * directory.
     */
    private val dirLazy = lazy {
        val dir = Environment.paths.dataRoot().resolve(decodeString(-5012, -18175))

        if (!dir.exists()) {
            dir.mkdirs()
        }

        dir
    }
    private val dir get() = dirLazy.value

    const val VERSION = 8

    /**
     * The blob file is written before the row is inserted. If the insert still fails after 500 ms
     * of retries, the file stays on disk with no row naming it, and removeStaleFiles later deletes
     * it.
     */
    fun store(
        key: String,
        data: ByteArray,
        value: String,
    ) {
        val base64Encoder = Base64.getEncoder()
        val encodedKey = base64Encoder.encodeToString(encode(key.toByteArray()))

        // A fresh UUID per call means storing the same key twice writes two separate files.
        val outputFileName = UUID.randomUUID().toString()
        val outputFile = dir.resolve(outputFileName)
        outputFile.writeBytes(encode(data))

        val encodedPath = base64Encoder.encodeToString(encode(outputFileName.toByteArray()))
        val encodedValue = base64Encoder.encodeToString(encode(value.toByteArray()))
        retryWithBackoff(500) {
            insertRow(encodedKey, encodedPath, encodedValue)
        }
    }

    /**
     * Returns "" when no row matches, when a stored field fails the header or trailer check, or
     * when the named file is gone. In that last case the row is deleted first. Otherwise it joins
     * the file's absolute path, a decoded separator and the stored value.
     */
    fun lookupPath(key: String): String {
        val base64Encoder = Base64.getEncoder()
        val encodedKey = base64Encoder.encodeToString(encode(key.toByteArray()))

        retryWithBackoff(10_000) {
            queryRows(encodedKey)
        }.use { results ->
            if (!results.next()) {
                return ""
            }
            val fileName = decode(Base64.getDecoder().decode(results.getString(""))) ?: return ""
            val filePath = dir.resolve(String(fileName))
            if (!filePath.exists()) {
                retryWithBackoff(1_000) {
                    deleteRow(encodedKey)
                }
                return ""
            }

            val value =
                decode(Base64.getDecoder().decode(results.getString(decodeString(-5009, -25535)))) ?: return ""
            return filePath.absolutePath + decodeString(-5011, 25437) + String(value)
        }
    }

    /**
     * Returns null on the same misses as lookupPath, and also when the decoded file contents do
     * not hash back to the key.
     */
    fun load(key: String): Pair<ByteArray, String>? {
        val base64Encoder = Base64.getEncoder()
        val encodedKey = base64Encoder.encodeToString(encode(key.toByteArray()))

        retryWithBackoff(10_000) {
            selectRow(encodedKey)
        }.use { results ->
            if (!results.next()) {
                return null
            }
            val fileName = decode(Base64.getDecoder().decode(results.getString(""))) ?: return null
            val filePath = dir.resolve(String(fileName))
            if (!filePath.exists()) {
                retryWithBackoff(1_000) {
                    deleteRowByKey(encodedKey)
                }
                return null
            }

            val fileBytes = filePath.readBytes()
            val value =
                String(
                    decode(Base64.getDecoder().decode(results.getString(decodeString(-5015, 29789)))) ?: return null,
                )
            val data = decode(fileBytes) ?: return null
            // The key must be the uppercase hex MD5 of the original data for a hit. Any other key,
            // or a corrupted file, takes this branch and runs updateRow before returning null.
            if (Hashing.md5().hashBytes(data).toString().uppercase() != key) {
                retryWithBackoff(1_000) {
                    updateRow(encodedKey)
                }
                return null
            }

            return data to value
        }
    }

    /**
     * Runs one fixed statement on the lazily opened connection, so calling it is what opens the
     * database.
     */
    fun createTable() {
        connection.createStatement().use {
            it.execute(decodeString(-5007, 5075))
        }
    }

    /**
     * Builds the set of file names still referenced by rows, skipping rows whose stored name fails
     * decode. It then deletes every file in dir that is not in that set.
     */
    fun removeStaleFiles() {
        connection.createStatement().use { statement ->
            statement.executeQuery(decodeString(-5014, 12425)).use { result ->
                val existingPaths =
                    mutableSetOf<String>().apply {
                        while (result.next()) {
                            val name = decode(Base64.getDecoder().decode(result.getString(""))) ?: continue
                            add(String(name))
                        }
                    }

                // listFiles gives null when the directory cannot be listed, and then nothing is
                // deleted.
                val files = dir.listFiles() ?: return
                files.forEach { f ->
                    if (!existingPaths.contains(f.name)) {
                        f.delete()
                    }
                }
            }
        }
    }

    // Stored form: header 16, 73, 101, then the reversed and XOR-masked bytes, then trailer 15
    private fun encode(bytes: ByteArray): ByteArray =
        byteArrayOf(16, 0x49, 0x65) +
            bytes
                .reversed()
                .map { (it.toInt() xor 6).toByte() }
                .map { (it.toInt() xor 0xFFFFFFF3.toInt()).toByte() }
                .map { (it.toInt() xor 0xFFFFFFC1.toInt()).toByte() }
                .toByteArray() +
            byteArrayOf(15)

    // Returns null when the header or trailer bytes do not match
    private fun decode(bytes: ByteArray): ByteArray? {
        // A well-formed input is at least four bytes long. For example, encode of an empty array
        // yields exactly 16, 73, 101, 15, which decodes back to an empty array.
        val header = bytes.take(3)
        if (header[0].toInt() != 16) {
            return null
        }
        if (header[1].toInt() != 73) {
            return null
        }
        if (header[2].toInt() != 101) {
            return null
        }
        if (bytes.last().toInt() != 15) {
            return null
        }

        // Dropping the three header bytes and then the trailer leaves the body, which is reversed
        // again and masked with the same three XORs. Each step undoes itself, so decode exactly
        // inverts encode.
        val body = bytes.toList().takeLast(bytes.size - 3).toMutableList()
        body.removeLast()
        return body
            .reversed()
            .map { (it.toInt() xor 6).toByte() }
            .map { (it.toInt() xor 0xFFFFFFF3.toInt()).toByte() }
            .map { (it.toInt() xor 0xFFFFFFC1.toInt()).toByte() }
            .toByteArray()
    }

    /**
     * The elapsed time is checked only after a failure, so a slow block can run past maxTime, and
     * the last exception is rethrown. Each retry sleeps a random 10 to 30 ms plus counter times a
     * random 2 to 10 ms. For example, the third failure sleeps between 16 and 60 ms.
     */
    private fun <T> retryWithBackoff(
        maxTime: Long,
        block: () -> T,
    ): T {
        val start = System.currentTimeMillis()
        var counter = 0

        while (true) {
            try {
                return block()
            } catch (ex: Exception) {
                val elapsed = System.currentTimeMillis() - start
                if (elapsed > maxTime) {
                    throw ex
                } else {
                    counter += 1
                    val base = (10..30).random()
                    val backoff = base + (counter * (2..10).random())
                    Thread.sleep(backoff.toLong())
                }
            }
        }
    }

    private fun testConnection(connection: Connection) =
        connection.createStatement().use {
            it.execute(decodeString(-4994, -17575))
        }

    /**
     * The statement is built by concatenating decoded fragments around the three Base64 strings,
     * and trimIndent is applied to the whole text.
     */
    private fun insertRow(
        encodedKey: String,
        encodedPath: String,
        encodedValue: String,
    ) = connection
        .createStatement()
        .use {
            it.execute(
                (
                    decodeString(-4993, 9584) + encodedKey + decodeString(-5000, -12112) + encodedPath +
                        decodeString(-5001, 2189) + encodedValue + decodeString(-5022, -2456)
                ).trimIndent(),
            )
        }

    private fun queryRows(encodedKey: String) =
        connection
            .createStatement()
            .query(
                decodeString(-5016, 9295) + encodedKey + "",
            )

    private fun deleteRow(key: String) =
        connection.createStatement().use {
            it.execute(decodeString(-5019, -10830) + key + "")
        }

    private fun selectRow(key: String) =
        connection
            .createStatement()
            .query(
                decodeString(-4996, 4724) + key + "",
            )

    /**
     * Runs the same decoded statement as deleteRow.
     */
    private fun deleteRowByKey(key: String) =
        connection.createStatement().use {
            it.execute(decodeString(-5019, -10830) + key + "")
        }

    private fun updateRow(key: String) =
        connection.createStatement().use {
            it.execute(decodeString(-5024, 5675) + key + "")
        }

    /**
     * Cycled by character position within a segment through i % 7, so the mask pattern repeats
     * every seven characters.
     */
    private val segmentMask = intArrayOf(61, 115, 121, 50, 88, 3, 120)

    // Each blob is a run of length-prefixed segments, every character masked with the blob's seed
    private fun unpackStrings(
        blob: String,
        firstLength: Int,
        seed: Int,
        table: Array<String?>,
        start: Int,
    ): Int {
        // Every segment after the first takes its length from the character just past the previous
        // one. An empty blob adds nothing and returns start. The return value is the next free
        // slot, which lets a second call continue filling the same table.
        var count = start
        var length = firstLength
        var position = -1
        if (blob.length > 0)
        while (true) {
            position++
            val chars = blob.substring(position, position + length).toCharArray()
            for (i in chars.indices) {
                chars[i] = (chars[i].code xor (seed xor segmentMask[i % 7])).toChar()
            }
            table[count++] = String(chars).intern()
            position += length
            if (position >= blob.length) {
                return count
            }
            length = blob[position].code
        }
        return count
    }

    private val strings =
        arrayOfNulls<String>(
            29,
        ).also { table ->
            val count = unpackStrings("", 4, 37, table, 0)
            unpackStrings("", 'U'.code, 39, table, count)
        }
    /**
     * Parallel to strings: it holds each entry after decodeString has unmasked it, so every slot
     * is decoded at most once.
     */
    private val decodedStrings =
        arrayOfNulls<String>(
            29,
        )

    /**
     * Has 256 entries, and lookups mask the index with 0xFF, so any character code selects a valid
     * offset.
     */
    private val keyTable =
        intArrayOf(
            252, 216, 155, 39, 163, 174, 13, 105, 82, 72,
            93, 10, 158, 74, 61, 85, 183, 248, 97, 156,
            48, 110, 60, 214, 52, 247, 90, 33, 227, 40,
            73, 240, 41, 2, 119, 154, 94, 221, 37, 136,
            88, 51, 189, 101, 81, 132, 186, 140, 87, 121,
            143, 160, 148, 91, 77, 16, 38, 46, 31, 95,
            111, 103, 141, 83, 200, 242, 112, 54, 253, 170,
            249, 226, 208, 202, 32, 197, 4, 53, 27, 229,
            152, 117, 59, 86, 167, 178, 49, 69, 251, 241,
            185, 3, 198, 70, 20, 0, 56, 144, 89, 166,
            79, 168, 188, 50, 44, 146, 195, 223, 224, 153,
            98, 19, 109, 99, 233, 219, 209, 228, 150, 127,
            237, 62, 96, 181, 243, 128, 207, 22, 212, 5,
            232, 222, 8, 169, 139, 114, 192, 71, 172, 210,
            254, 194, 211, 142, 230, 250, 106, 220, 179, 123,
            116, 157, 25, 184, 171, 138, 6, 205, 18, 1,
            23, 203, 191, 182, 29, 120, 43, 125, 47, 131,
            225, 213, 190, 63, 11, 180, 137, 162, 193, 45,
            206, 201, 76, 15, 164, 55, 34, 255, 68, 12,
            24, 9, 126, 238, 108, 130, 234, 17, 215, 67,
            245, 176, 246, 133, 58, 161, 239, 7, 115, 149,
            134, 84, 187, 196, 57, 147, 175, 217, 30, 104,
            199, 231, 122, 145, 75, 21, 107, 235, 100, 177,
            102, 14, 218, 36, 42, 65, 159, 64, 204, 35,
            236, 165, 129, 151, 92, 118, 78, 28, 66, 135,
            113, 173, 80, 26, 124, 244,
        )

    @Suppress("kotlin:S1940", "kotlin:S2142")
    private fun decodeString(
        index: Int,
        key: Int,
    ): String {
        // Maps the caller's index to a slot in strings. An empty slot yields "" without touching
        // decodedStrings.
        val actualIndex = index xor 0xFFFFEC64.toInt() and 0xFFFF
        if (strings[actualIndex] == null) return ""
        if (decodedStrings[actualIndex] == null) {
            val value = strings[actualIndex]!!.toCharArray()
            // The first character chooses an offset that is subtracted from both bytes of key,
            // wrapping into 0 to 255. For example, a low byte of 10 with an offset of 40 gives
            // -30, and adding 256 makes it 226.
            val offset = keyTable[value[0].code and 0xFF]
            var first = (key and 0xFF) - offset
            if (first < 0) {
                first += 256
            }
            var second = ((key and 0xFFFF) ushr 8) - offset
            if (second < 0) {
                second += 256
            }
            // Even positions use first and odd positions use second. After each character, its
            // running key is rotated left by 5 within 8 bits and XORed with the character just
            // unmasked, so each output depends on all earlier ones at the same parity.
            for (i in value.indices) {
                if (i % 2 == 0) {
                    value[i] = (value[i].code xor first).toChar()
                    first = (((first shl 5) or (first ushr 3)) xor value[i].code) and 0xFF
                } else {
                    value[i] = (value[i].code xor second).toChar()
                    second = (((second shl 5) or (second ushr 3)) xor value[i].code) and 0xFF
                }
            }
            decodedStrings[actualIndex] = String(value).intern()
        }
        return decodedStrings[actualIndex]!!
    }
}
