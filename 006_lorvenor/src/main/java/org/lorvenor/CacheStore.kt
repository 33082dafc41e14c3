/*
 * Keeps a disk cache of byte payloads, each in a file with a random UUID name under a cache
 * directory, indexed by JDBC rows that map a masked key to that file name and a string value.
 * Keys, file names, values and file contents all pass through the same reverse-and-XOR transform
 * and a fixed header and trailer, and database fields are also Base64-encoded, so unpack must
 * succeed before any field is used. The connection and cache directory are created lazily on first
 * use and shared by every method. Database calls run inside retryWithBackoff with per-call time
 * budgets. Readers delete rows whose file has vanished, and purgeOrphans deletes files that no row
 * names.
 */
package org.lorvenor

import com.google.common.hash.Hashing
import java.io.File
import java.sql.Connection
import java.sql.DriverManager
import java.sql.ResultSet
import java.util.Base64
import java.util.UUID

object CacheStore {
    /**
     * Opened on first access by any database method, so the database directory and the connection
     * test happen then, not when the object is initialized.
     */
    private val connectionLazy = lazy { openConnection() }

    private val cacheDirLazy = lazy { ensureCacheDir() }

    const val VERSION = 8

    /**
     * Filled when the object is initialized; its 29 slots match decodedCache, so both are indexed
     * by the same decodeString slot.
     */
    private val encodedStrings = unpackStrings()
    private val decodedCache = arrayOfNulls<String>(29)

    /**
     * There are 256 entries, so any low byte of an encoded string's first character is a valid
     * index; decodeString reads one entry per string as a key offset.
     */
    private val KEY_TABLE = intArrayOf(
        254, 151, 113, 174, 82, 209, 3, 197, 26, 27,
        109, 249, 227, 118, 37, 143, 173, 219, 67, 95,
        69, 172, 169, 88, 205, 244, 229, 242, 87, 189,
        245, 165, 120, 49, 89, 176, 160, 139, 112, 234,
        11, 132, 187, 193, 44, 185, 117, 58, 83, 124,
        111, 74, 106, 220, 91, 2, 90, 171, 162, 93,
        210, 236, 63, 183, 39, 62, 6, 155, 71, 103,
        107, 65, 218, 199, 158, 163, 126, 204, 99, 238,
        122, 212, 246, 22, 223, 31, 102, 21, 207, 12,
        4, 47, 200, 190, 105, 23, 98, 134, 166, 0,
        7, 240, 127, 237, 215, 161, 81, 1, 196, 149,
        97, 159, 186, 29, 247, 180, 76, 192, 164, 18,
        216, 178, 38, 191, 80, 84, 17, 86, 241, 96,
        198, 195, 32, 252, 28, 100, 108, 145, 203, 59,
        146, 239, 41, 123, 233, 250, 131, 66, 14, 35,
        128, 48, 208, 60, 179, 57, 217, 114, 61, 13,
        72, 68, 133, 213, 55, 152, 19, 251, 43, 42,
        253, 56, 85, 156, 92, 168, 188, 77, 10, 228,
        144, 78, 53, 115, 25, 9, 148, 51, 94, 214,
        170, 147, 222, 211, 154, 64, 52, 138, 243, 194,
        175, 224, 150, 230, 75, 157, 121, 177, 184, 104,
        116, 119, 232, 136, 36, 45, 135, 201, 167, 50,
        129, 70, 46, 73, 225, 137, 8, 202, 231, 141,
        34, 182, 40, 255, 130, 101, 24, 181, 226, 110,
        79, 15, 20, 5, 140, 248, 33, 16, 235, 54,
        30, 125, 153, 221, 142, 206
    )

    /**
     * The file is written before its row is inserted; if insertion keeps failing for 500 ms the
     * file stays unreferenced until purgeOrphans deletes it.
     */
    fun store(key: String, data: ByteArray, value: String) {
        // Failures while storing are ignored.
        try {
            val encodedKey = encodeKey(key.toByteArray())
            // A fresh UUID on each call means storing the same key twice writes two separate
            // files.
            val name = UUID.randomUUID().toString()
            val file = getCacheDir().resolve(name)
            file.writeBytes(frame(transform(data)))
            val encodedName = encodeKey(name.toByteArray())
            val encodedValue = encodeKey(value.toByteArray())
            retryWithBackoff(500) {
                insertRow(encodedKey, encodedName, encodedValue)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Returns the cached file's absolute path joined by a decoded separator to the stored value,
     * or an empty string when no row matches, a field fails to unpack, or the file is gone.
     */
    fun resolvePath(key: String): String {
        val encodedKey = encodeKey(key.toByteArray())
        val rs = retryWithBackoff(10_000) { queryRow(encodedKey) }
        rs.use {
            if (!it.next()) return ""
            val fileName = unpackEncoded(it.getString("")) ?: return ""
            val file = getCacheDir().resolve(String(fileName))
            // A row pointing at a missing file is deleted, with a 1 s retry budget, so later
            // lookups stop finding it.
            if (!file.exists()) {
                retryWithBackoff(1000) { deleteRow(encodedKey) }
                return ""
            }
            val value = unpackEncoded(it.getString(decodeString(17369, 15859))) ?: return ""
            return "${file.absolutePath}${decodeString(17368, 20160)}${String(value)}"
        }
    }

    /**
     * Unlike resolvePath, it reads the file and returns its content with the value, but only when
     * the uppercase hex MD5 of the content equals the key itself.
     */
    fun loadEntry(key: String): Pair<ByteArray, String>? {
        val encodedKey = encodeKey(key.toByteArray())
        val rs = retryWithBackoff(10_000) { queryRowByKey(encodedKey) }
        rs.use {
            if (!it.next()) return null
            val fileName = unpackEncoded(it.getString("")) ?: return null
            val file = getCacheDir().resolve(String(fileName))
            if (!file.exists()) {
                retryWithBackoff(1000) { deleteRecord(encodedKey) }
                return null
            }
            val raw = file.readBytes()
            val value = unpackEncoded(it.getString(decodeString(17346, 21094))) ?: return null
            val data = unpack(raw) ?: return null
            // Guava's HashCode.toString gives lowercase hex, so the hash is uppercased before it
            // is compared with the key.
            val computedKey = Hashing.md5().hashBytes(data).toString().uppercase()
            if (computedKey != key) {
                // On a mismatch the row gets a separate statement, and null is returned instead of
                // the mismatched content.
                retryWithBackoff(1000) { touchRow(encodedKey) }
                return null
            }
            return data to String(value)
        }
    }

    /**
     * Collects every file name referenced by the query's rows, then deletes each directory entry
     * not in that set; a row whose field fails to unpack protects no file.
     */
    fun purgeOrphans() {
        val referenced = mutableSetOf<String>()
        getConnection().createStatement().use { stmt ->
            stmt.executeQuery(decodeString(17370, 8471)).use { rs ->
                while (rs.next()) {
                    val name = unpackEncoded(rs.getString("")) ?: continue
                    referenced += String(name)
                }
            }
        }
        // listFiles returns null if the directory cannot be listed, and then nothing is deleted.
        val files = getCacheDir().listFiles() ?: return
        for (f in files) {
            if (f.name !in referenced) {
                f.delete()
            }
        }
    }

    fun createTable() {
        getConnection().createStatement().use { stmt ->
            stmt.execute(decodeString(17352, 9784))
        }
    }

    private fun openConnection(): Connection {
        val root = ClientPaths.current.root()
        // The database file sits one directory below the client root; that parent directory is
        // created first so the file can be made there.
        val db = root.resolve(decodeString(17350, 3925)).resolve(decodeString(17362, 27454))
        val dir = db.parentFile
        if (!dir.exists()) dir.mkdirs()
        val conn = DriverManager.getConnection("${decodeString(17364, -10695)}${db.absolutePath}")
        // Runs a test statement until it succeeds or 10 s pass; a final failure propagates out of
        // the lazy initializer, so the next access tries again.
        retryWithBackoff(10_000) {
            testConnection(conn)
        }
        return conn
    }

    private fun getCacheDir(): File {
        return cacheDirLazy.value
    }

    private fun ensureCacheDir(): File {
        val root = ClientPaths.current.root()
        val dir = root.resolve(decodeString(17349, 5506))
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    private fun getConnection(): Connection {
        return connectionLazy.value
    }

    private fun testConnection(c: Connection): Boolean {
        return c.createStatement().use { stmt ->
            stmt.execute(decodeString(17358, -1457))
        }
    }

    /**
     * Builds one statement by interleaving four decoded fragments with the masked key, name and
     * value.
     */
    private fun insertRow(key: String, name: String, value: String): Boolean {
        return getConnection().createStatement().use { stmt ->
            stmt.execute(
                "${decodeString(17365, 18029)}$key${decodeString(17374, -8461)}$name${decodeString(17373, -19308)}$value${decodeString(17354, 14456)}".trimIndent()
            )
        }
    }

    /**
     * The ResultSet is returned open; callers close it with use.
     */
    private fun queryRow(key: String): ResultSet {
        return getConnection().createStatement().query(
            "${decodeString(17366, -20426)}$key" + ""
        )
    }

    private fun queryRowByKey(key: String): ResultSet {
        return getConnection().createStatement().query(
            "${decodeString(17360, -7532)}$key" + ""
        )
    }

    private fun deleteRow(key: String): Boolean {
        return getConnection().createStatement().use { stmt ->
            stmt.execute("${decodeString(17357, -28444)}$key" + "")
        }
    }

    private fun deleteRecord(key: String): Boolean {
        return getConnection().createStatement().use { stmt ->
            stmt.execute("${decodeString(17357, -28444)}$key" + "")
        }
    }

    private fun touchRow(key: String): Boolean {
        return getConnection().createStatement().use { stmt ->
            stmt.execute(
                "${decodeString(17375, 30391)}" +
                        "$key" +
                        ""
            )
        }
    }

    /**
     * Re-runs block until it returns, rethrowing the latest exception once more than ms
     * milliseconds have passed since the first attempt; the check comes before sleeping, so the
     * total can overrun by one wait.
     */
    private fun <T> retryWithBackoff(ms: Long, block: () -> T): T {
        val start = System.currentTimeMillis()
        var count = 0

        while (true) {
            try {
                return block()
            } catch (e: Exception) {
                val end = System.currentTimeMillis()

                val elapsed = end - start
                if (elapsed > ms) {
                    throw e
                }

                count++

                val base = (10..30).random()
                val mult = (2..10).random()
                // Waits grow linearly with attempts: on the third failure with base 20 and mult 5,
                // the wait is 20 + 3*5 = 35 ms.
                val wait = base + (count * mult)
                Thread.sleep(wait.toLong())
            }
        }
    }

    // Reverses the bytes and XORs each one; applying it twice restores the input.
    private fun transform(bytes: ByteArray): ByteArray {
        // The three XOR constants act as one mask m, so [a, b] becomes [b^m, a^m].
        return bytes.reversed().map { ((it.toInt().xor(6)).xor(243).xor(193)).toByte() }.toByteArray()
    }

    private fun frame(payload: ByteArray): ByteArray {
        // Adds a fixed 3-byte header and a 1-byte trailer that unpack checks to reject data not
        // produced here.
        return byteArrayOf(16, 73, 101) + payload + byteArrayOf(15)
    }

    private fun unpack(raw: ByteArray): ByteArray? {
        // Any header or trailer mismatch yields null, which callers treat as a missing entry.
        if (raw[0] != 16.toByte() || raw[1] != 73.toByte() || raw[2] != 101.toByte() || raw[raw.size - 1] != 15.toByte()) {
            return null
        }
        return transform(raw.copyOfRange(3, raw.size - 1))
    }

    private fun encodeKey(bytes: ByteArray): String {
        // Uses the same pipeline as file contents, followed by Base64, so database text
        // round-trips through unpackEncoded.
        return Base64.getEncoder().encodeToString(frame(transform(bytes)))
    }

    private fun unpackEncoded(encoded: String): ByteArray? {
        return unpack(Base64.getDecoder().decode(encoded))
    }

    // Splits the packed segments into their length-prefixed entries and unmasks each one.
    private fun unpackStrings(): Array<String?> {
        val mask = intArrayOf(40, 71, 102, 126, 94, 56, 5)
        val result = arrayOfNulls<String>(29)
        var count = 0
        // Each triple gives the packed text, the first entry's length and a per-segment XOR key.
        val segments = listOf(Triple("", 4, 20), Triple("", 12, 69))
        for ((packed, firstLength, segmentKey) in segments) {
            var length = firstLength
            var pos = -1
            if (packed.length > 0)
            while (true) {
                // pos starts at -1 and moves past each length character: with a first length of 4,
                // the first entry is chars 0-3, char 4 holds the next length, and the next entry
                // begins at 5.
                pos++
                val chars = packed.substring(pos, pos + length).toCharArray()
                for (i in chars.indices) {
                    // Character i is XORed with the segment key and mask[i % 7], so the mask
                    // repeats every seven characters.
                    chars[i] = (chars[i].code xor (segmentKey xor mask[i % 7])).toChar()
                }
                result[count++] = String(chars).intern()
                pos += length
                if (pos >= packed.length) break
                length = packed[pos].code
            }
        }
        return result
    }

    // Decodes an entry of encodedStrings once and caches the result.
    private fun decodeString(id: Int, key: Int): String {
        // XORing with 0x43de maps call-site ids to slots; an id equal to 0x43de gives slot 0.
        val index = (id xor 0x43de) and 0xffff
        if (encodedStrings[index] == null) return ""
        if (decodedCache[index] == null) {
            val chars = encodedStrings[index]!!.toCharArray()
            // The first encoded character picks a table entry that is subtracted, modulo 256, from
            // both key bytes.
            val seed = KEY_TABLE[chars[0].code and 0xff]
            var evenKey = (key and 0xff) - seed
            if (evenKey < 0) evenKey += 256
            // Masking with 0xffff keeps negative keys usable: the low byte seeds even positions
            // and the next byte seeds odd ones, so 0x1234 gives 0x34 and 0x12 before the
            // subtraction.
            var oddKey = ((key and 0xffff) ushr 8) - seed
            if (oddKey < 0) oddKey += 256
            for (i in chars.indices) {
                if (i % 2 == 0) {
                    chars[i] = (chars[i].code xor evenKey).toChar()
                    // After each character, its key is rotated right by three bits within a byte
                    // and XORed with the decoded character, so each output depends on all earlier
                    // characters of the same parity.
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                } else {
                    chars[i] = (chars[i].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                }
            }
            decodedCache[index] = String(chars).intern()
        }
        return decodedCache[index]!!
    }
}
