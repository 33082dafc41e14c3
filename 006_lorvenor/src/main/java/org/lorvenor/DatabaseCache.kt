package org.lorvenor

import java.sql.Connection
import java.sql.DriverManager
import java.sql.ResultSet
import java.util.Base64

/**
 * A lightweight connection manager for a caching database.
 *
 * This class maintains a single lazily opened connection. Depending on [getEnabled] it connects to a fixed
 * connection URL or to a database file under the client's base directory.
 *
 * It exposes basic CRUD (Create, Read, Update, Delete) operations for storing and retrieving string values,
 * which are kept in an encoded form.
 */
object DatabaseCache {
    const val maxRetries = 8

    fun getEnabled(): Boolean {
        return enabled
    }

    fun setEnabled(value: Boolean) {
        this.enabled = value
    }

    private var enabled = false

    private val connection: Connection by lazy { openConnection() }

    private val encodedStrings: Array<String?> = unpackStrings()
    private val decodedStrings = arrayOfNulls<String>(36)
    private val decodeTable = intArrayOf(
        162, 234, 68, 132, 23, 3, 114, 231, 184, 45, 47, 44, 115, 74, 127, 60, 180, 9, 119, 38, 124, 26, 104, 91, 12, 87, 181, 233, 11, 220, 123, 193,
        250, 40, 72, 244, 100, 140, 19, 189, 61, 82, 41, 202, 32, 1, 161, 228, 157, 211, 143, 42, 241, 39, 73, 208, 145, 207, 164, 35, 185, 34,
        69, 122, 168, 182, 99, 251, 116, 37, 97, 136, 16, 131, 105, 248, 237, 243, 146, 88, 106, 0, 222, 13, 217, 120, 252, 226, 221, 150,
        118, 102, 210, 149, 81, 63, 54, 206, 62, 92, 56, 209, 230, 22, 246, 200, 67, 156, 28, 27, 204, 178, 172, 142, 190, 107, 14, 15,
        10, 95, 235, 66, 218, 135, 165, 59, 249, 98, 86, 17, 89, 175, 6, 197, 76, 70, 112, 84, 166, 113, 51, 160, 139, 225, 7, 214,
        219, 90, 31, 155, 121, 85, 117, 153, 238, 199, 186, 111, 108, 191, 148, 25, 138, 169, 203, 223, 213, 29, 195, 239, 174, 94, 147, 50,
        216, 75, 5, 128, 125, 176, 236, 129, 188, 163, 110, 177, 20, 55, 192, 253, 79, 78, 96, 130, 71, 154, 247, 159, 240, 53, 134, 133,
        80, 4, 151, 101, 242, 198, 137, 48, 36, 183, 24, 227, 103, 205, 194, 171, 58, 245, 18, 212, 49, 229, 57, 144, 65, 232,
        52, 141, 215, 77, 254, 173, 255, 187, 43, 21, 64, 2, 158, 109, 170, 201, 83, 93, 179, 8, 126, 167, 152, 30, 196, 224, 33, 46
    )

    /**
     * Encodes a value as Base64 of a three byte header, the reversed and masked UTF-8 bytes, and a one byte trailer.
     */
    private fun encodeText(value: String): String {
        val payload = value.toByteArray().reversed().map { (it.toInt() xor (10 xor 126 xor 45)).toByte() }
        val encoded = mutableListOf<Byte>().apply {
            add(91.toByte())
            add((-111).toByte())
            add(60.toByte())
            addAll(payload)
            add((-114).toByte())
        }
        return Base64.getEncoder().encodeToString(encoded.toByteArray())
    }

    /**
     * Reverses [encodeText]; returns null when the header or trailer does not match.
     */
    private fun decodeText(value: String): String? {
        val resolvedValue = Base64.getDecoder().decode(value)
        if (resolvedValue[0].toInt() != 91 ||
            resolvedValue[1].toInt() != -111 ||
            resolvedValue[2].toInt() != 60 ||
            resolvedValue[resolvedValue.size - 1].toInt() != -114) {
            return null
        }
        return resolvedValue.copyOfRange(3, resolvedValue.size - 1)
            .map { (it.toInt() xor (10 xor 126 xor 45)).toByte() }
            .reversed()
            .toByteArray()
            .toString(Charsets.UTF_8)
    }
    /**
     * Saves a key/value entry into the cache.
     *
     * Optionally, associates it with an ID.
     *
     * @param key The cache key to store.
     * @param value The associated value.
     * @param uid Optional identifier stored with the entry.
     */
    fun saveEntry(key: String, value: String, uid: String? = null) {
        val finalKey = if(uid != null) encodeText(uid) else null
        val encodedKey = encodeText(key)
        val encodedValue = encodeText(value)
        val timestamp = System.currentTimeMillis()
        executeWithRetry(500) { insertRecord(finalKey, encodedKey, encodedValue, timestamp) }
    }
    /**
     * Loads a cached value by key, excluding its timestamp.
     *
     * @param key The cache key to retrieve.
     * @return The associated value, or null if not found.
     */
    fun loadValue(key: String): String? {
        val encodedKey = encodeText(key)
        executeWithRetry(10000) { selectByKey(encodedKey) }.use { rs ->
            if (rs.next()) {
                return decodeText(rs.getString(""))
            }
        }
        return null
    }
    /**
     * Loads a cache record by key, retrieving the value, its optional ID and its timestamp.
     *
     * @param key The cache key to retrieve.
     * @return A [CacheRecord] containing the key, value, ID and timestamp, or null if not found.
     */
    fun loadRecord(key: String): CacheRecord? {
        val encodedKey = encodeText(key)
        executeWithRetry(10000) { selectByPrefix(encodedKey) }.use { rs ->
            if (rs.next()) {
                val keyValue = decodeText(rs.getString("")) ?: return null
                val idString = rs.getString(decodeString(13755, -27277))
                val idValue = if (idString == null) null else (decodeText(idString) ?: return null)
                val timeValue = rs.getLong(decodeString(13748, 16591))
                return CacheRecord(key, keyValue, idValue, timeValue)
            }
        }
        return null
    }
    /**
     * Removes an entry from the cache by key.
     *
     * @param key The cache key to remove.
     * @return True if the entry was successfully removed, false if not found.
     */
    fun removeEntry(key: String): Boolean {
        val encodedKey = encodeText(key)
        val deletedCount = executeWithRetry(500) { deleteByKey(encodedKey) }
        return deletedCount > 0
    }
    /**
     * Loads the cache records selected for [key], which is stored as the ID of each returned record.
     */
    fun loadRecords(key: String): List<CacheRecord> {
        val unsafeMode = LoggingOptions.isEnabled()
        val records = mutableListOf<CacheRecord>()
        val encodedKey = encodeText(key)
        executeWithRetry(10000) { selectKeyLike(encodedKey) }.use { rs ->
            while (rs.next()) {
                val cacheKey = decodeText(rs.getString("")) ?: continue
                val cacheValue = decodeText(rs.getString("")) ?: continue
                records.add(CacheRecord(cacheKey, cacheValue, key, rs.getLong(decodeString(13750, 5548))))
            }
        }
        if (DethOptions.getCurrent() == null) return records
        LoggingOptions.setDisabled(!unsafeMode)
        return records
    }
    /**
     * Loads the cache records selected for the given timestamp.
     *
     * @param timestamp The timestamp used to select records.
     * @return A list of [CacheRecord] objects, each with its optional ID.
     */
    fun loadRecordsAfter(timestamp: Long): List<CacheRecord> {
        val records = mutableListOf<CacheRecord>()
        executeWithRetry(10000) { selectSince(timestamp) }.use { rs ->
            while (rs.next()) {
                val cacheKey = decodeText(rs.getString("")) ?: continue
                val cacheValue = decodeText(rs.getString("")) ?: continue
                val idValue = rs.getString(decodeString(13758, 8375))?.let {
                    decodeText(it)
                }
                val timeValue = rs.getLong(decodeString(13750, 5548))
                records.add(CacheRecord(cacheKey, cacheValue, idValue, timeValue))
            }
        }
        return records
    }
    /**
     * Updates the timestamp of a cached entry.
     *
     * @param key The cache key to update.
     * @param timestamp The new timestamp to assign.
     * @return The number of affected rows.
     */
    fun updateTimestamp(key: String, timestamp: Long): Int {
        val encodedKey = encodeText(key)
        return executeWithRetry(500) { executeUpdateTimestamp(encodedKey, timestamp) }
    }
    /**
     * Lists all keys currently stored in the cache.
     *
     * @return A list of keys.
     */
    fun listKeys(): List<String> {
        val results = mutableListOf<String>()
        executeWithRetry(10000) { selectAll() }.use { rs ->
            while (rs.next()) {
                decodeText(rs.getString(""))?.let(results::add)
            }
        }
        return results
    }
    /**
     * Checks whether a key exists in the cache.
     *
     * @param key The cache key to check.
     * @return True if the key exists, false otherwise.
     */
    fun exists(key: String): Boolean {
        val encodedKey = encodeText(key)
        executeWithRetry(10000) { selectPresence(encodedKey) }.use { rs ->
            return rs.next()
        }
    }
    /**
     * Retries a block of code that may throw exceptions, waiting a random, growing delay between attempts.
     *
     * This function repeatedly executes a provided database access block (`block`) until it succeeds or
     * the elapsed time exceeds [timeoutMs], in which case the last exception is rethrown.
     *
     * @param timeoutMs The maximum duration to retry before giving up.
     * @param block The database operation to execute. Must return a value of type [T].
     * @return The result of [block] if successful.
     * @throws Exception If the operation continues to fail past the timeout.
     */
    private fun <T> executeWithRetry(timeoutMs: Long, block: () -> T): T {
        var attempt = 0
        val start = System.currentTimeMillis()
        while (true) {
            try {
                return block()
            } catch (e: Exception) {
                val elapsed = System.currentTimeMillis() - start
                var delay = elapsed.compareTo(timeoutMs)
                if (delay > 0) throw e
                attempt++
                delay = (10..30).random()
                Thread.sleep(delay.toLong() + attempt * (2..10).random())
            }
        }
    }

    /**
     * Runs the initial statement on a newly opened connection.
     */
    private fun executeStatement(connection: Connection): Boolean {
        connection.createStatement().use {
            return it.execute(decodeString(13736, 31812))
        }
    }
    /**
     * Establishes a database connection.
     *
     * When [enabled] is set, connects to a fixed connection URL. Otherwise connects to a database file under the
     * client's base directory, creating the parent directory first if it does not exist.
     *
     * @return A configured [Connection].
     */
    private fun openConnection(): Connection {
        val connection = if (enabled) {
            DriverManager.getConnection(decodeString(13753, 14965))
        } else {
            val baseDir = ClientPaths.Companion.getBaseDirectory()
            val cacheDir = baseDir.resolve(decodeString(13745, 20060)).resolve(decodeString(13743, -22498))
            val resolvedPath = cacheDir.apply {
                if (!parentFile.exists()) parentFile.mkdirs()
            }
            DriverManager.getConnection(decodeString(13704, -30013) + resolvedPath.absolutePath)
        }
        executeWithRetry(10000) { executeStatement(connection) }
        return connection
    }

    private fun insertRecord(uid: String?, key: String, value: String, timestamp: Long): Boolean {
        connection.createStatement().use { stmt ->
            return stmt.execute(
                if(uid != null) {
                    (decodeString(13747, -11928) + key + decodeString(13707, -10670) + value + decodeString(13738, 1502) + uid +
                        decodeString(13733, -32065) + timestamp + decodeString(13742, 28850)).trimIndent()
                } else {
                    (decodeString(13754, 13119) + key + decodeString(13738, 1502) + value +
                        decodeString(13757, -20147) + timestamp + decodeString(13746, 25668)).trimIndent()
                }
            )
        }
    }

    private fun selectByKey(key: String): ResultSet =
        connection.createStatement().query(decodeString(13735, 28481) + key + "")

    private fun selectByPrefix(key: String): ResultSet =
        connection.createStatement().query(decodeString(13744, 10196) + key + "")

    private fun selectKeyLike(pattern: String): ResultSet =
        connection.createStatement().query(decodeString(13737, 2891) + pattern + "")

    private fun selectPresence(key: String): ResultSet =
        connection.createStatement().query(decodeString(13752, 7776) + key + decodeString(13730, 27420))

    private fun selectSince(timestamp: Long): ResultSet =
        connection.createStatement().query(decodeString(13756, -13053) + timestamp)

    private fun selectAll(): ResultSet =
        connection.createStatement().query(decodeString(13751, -25306))

    private fun deleteByKey(key: String): Int =
        connection.createStatement().use { stmt -> stmt.executeUpdate(decodeString(13729, 23726) + key + "") }

    private fun executeUpdateTimestamp(key: String, timestamp: Long): Int =
        connection.createStatement().use { stmt ->
            stmt.executeUpdate(decodeString(13728, 29683) + key + decodeString(13731, -14322) + timestamp)
        }

    /**
     * Splits the packed string data into its masked entries. Each segment starts with a chunk of a fixed length;
     * every following chunk is preceded by a character holding its length.
     */
    private fun unpackStrings(): Array<String?> {
        val mask = intArrayOf(51, 82, 75, 41, 16, 39, 87)
        val result = arrayOfNulls<String>(36)
        var count = 0
        for ((data, segmentKey, firstLength) in listOf(Triple("", 33, 13), Triple("", 1, 3))) {
            var position = 0
            var length = firstLength
            if (data.length > 0)
            while (true) {
                val chars = data.substring(position, position + length).toCharArray()
                for (i in chars.indices) {
                    chars[i] = (chars[i].code xor (segmentKey xor mask[i % 7])).toChar()
                }
                result[count++] = String(chars).intern()
                position += length
                if (position >= data.length) break
                length = data[position].code
                position++
            }
        }
        return result
    }

    private fun decodeString(obfuscationKey: Int, resolverKey: Int): String {
        val mapped = (obfuscationKey xor 0x35AB) and 0xFFFF
        if (encodedStrings[mapped] == null) return ""
        if (decodedStrings[mapped] == null) {
            val value = encodedStrings[mapped]!!
            val data = value.toCharArray()
            val tableValue = decodeTable[data[0].code and 0xFF]
            var state0 = (resolverKey and 0xFF) - tableValue
            if (state0 < 0) state0 += 256
            var state1 = ((resolverKey and 0xFFFF) ushr 8) - tableValue
            if (state1 < 0) state1 += 256
            for (i in data.indices) {
                val c = data[i]
                when {
                    (i % 2) == 0 -> {
                        data[i] = (c.code xor state0).toChar()
                        state0 = ((state0 ushr 3) or (state0 shl 5)) xor data[i].code and 0xFF
                    }
                    else -> {
                        data[i] = (c.code xor state1).toChar()
                        state1 = ((state1 ushr 3) or (state1 shl 5)) xor data[i].code and 0xFF
                    }
                }
            }
            decodedStrings[mapped] = String(data).intern()
        }
        return decodedStrings[mapped]!!
    }
}
