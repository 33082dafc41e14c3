package org.lorvenor

import com.google.common.hash.Hashing
import java.io.File
import java.sql.Connection
import java.sql.DriverManager
import java.sql.ResultSet
import java.util.Base64
import java.util.UUID
import kotlin.experimental.xor

/**
 * Database cache used to store cached files.
 */
object SqlFileCache {
    private val connectionLazy = lazy { openConnection() }
    private val cacheDirLazy = lazy { createCacheDir() }

    private val connection: Connection
        get() = connectionLazy.value
    private val cacheDir: File
        get() = cacheDirLazy.value

    /**
     * Store a new entry in the db
     */
    fun storeEntry(hexMd5: String, jar: ByteArray, keyStr: String) {
        val uuid = UUID.randomUUID().toString()
        val tempFile = cacheDir.resolve(uuid)
        tempFile.writeBytes(obfuscate(jar))

        val encMd5 = encode(hexMd5)
        val encUuid = encode(uuid)
        val encKeyStr = encode(keyStr)

        retryWithBackoff(500) {
            insertRow(encMd5, encUuid, encKeyStr)
        }
    }

    /**
     * Returns the cached file's path joined with its stored key string, or an empty string if no valid entry exists.
     */
    fun findEntryPath(hexMd5: String): String {
        val encMd5 = encode(hexMd5)
        val results = retryWithBackoff(10000) {
            queryByKey(encMd5)
        }
        return results.use {
            if (!it.next()) {
                return ""
            }

            val tempFileName = deobfuscate(decode(it.getString("")))
                ?: return ""

            val tempFile = cacheDir.resolve(String(tempFileName))
            if (!tempFile.exists()) {
                // Cached file is missing
                retryWithBackoff(1000) { deleteRow(encMd5) }


                return ""
            }

            val metadata = deobfuscate(decode(it.getString(decryptString(-3676, 5010))))
                ?: return ""

            val metadataStr = String(metadata)

            return tempFile.absolutePath + decryptString(-3680, 16292) + metadataStr
        }
    }

    /**
     * Load an entry from the cache. The MD5 of the cached file is checked against the requested one.
     */
    fun loadEntry(hexMd5: String): Pair<ByteArray, String>? {
        val encMd5 = encode(hexMd5)
        val results = retryWithBackoff(10000) {
            queryRow(encMd5)
        }
        return results.use {
            if (!it.next()) {
                return null
            }

            val tempFileName = deobfuscate(decode(it.getString("")))
                ?: return null

            val tempFile = cacheDir.resolve(String(tempFileName))
            if (!tempFile.exists()) {
                // Cached file is missing
                retryWithBackoff(1000) { removeRow(encMd5) }
                return null
            }

            val tempFileBytes = tempFile.readBytes()

            val metadata = deobfuscate(decode(it.getString(decryptString(-3661, 21677))))
                ?: return null

            val metadataStr = String(metadata)

            val jar = deobfuscate(tempFileBytes)
                ?: return null

            val md5 = Hashing.md5().hashBytes(jar).toString().uppercase()
            if (md5 != hexMd5) {
                // Checksum mismatch
                retryWithBackoff(1000) { updateRow(encMd5) }
                return null
            }

            jar to metadataStr
        }

    }

    fun createTable() {
        val query = decryptString(-3665, -19845)
        connection.createStatement().use {
            it.execute(query)
        }
    }

    fun removeStaleFiles() {
        val statement = connection.createStatement()
        try {
            val knownFilenames = LinkedHashSet<String>()

            val results = statement.executeQuery(decryptString(-3674, 5374))
            try {
                while (results.next()) {
                    val fileNameBytes =
                        deobfuscate(decode(results.getString(""))) ?: continue
                    knownFilenames.add(String(fileNameBytes))
                }

                // NOW iterate files on disk
                val files = cacheDir.listFiles() ?: return
                files.forEach { file -> if (!knownFilenames.contains(file.name)) {
                    // File is stale. Remove.
                    file.delete()
                } }
            } finally {
                results.close()
            }
        } finally {
            statement.close()
        }
    }

    private fun executeOn(connection: Connection): Boolean {
        val query = decryptString(-3663, -6584)
        val createTableStatement = connection.createStatement()
        return createTableStatement.use { statement ->
            statement.execute(query)
        }
    }

    private fun openConnection(): Connection {
        val jarCachePath = ComponentRegistry.instance.rootDirectory()
        val dataDir = jarCachePath.resolve(decryptString(-3670, 29673))
        val dbFile = dataDir.resolve(decryptString(-3667, -4075))
        if (!dbFile.parentFile.exists()) {
            dbFile.parentFile.mkdirs()
        }
        val connection: Connection =
            DriverManager.getConnection(decryptString(-3658, 8779) + dbFile.absolutePath)

        retryWithBackoff(10000) { executeOn(connection) }

        return connection
    }

    private fun createCacheDir(): File {
        val jarCachePath = ComponentRegistry.instance.rootDirectory()
        val cacheDirectory = jarCachePath.resolve(decryptString(-3655, -25216))
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs()
        }
        return cacheDirectory
    }

    private fun insertRow(encMd5: String, encUuid: String, encKeyStr: String): Boolean {
        val insertQuery = decryptString(-3672, 5697) + encMd5 + decryptString(-3666, 20976) + encUuid + decryptString(-3662, 15003) + encKeyStr + decryptString(-3660, -30554)
        val statement = connection.createStatement()
        return statement.use {
            it.execute(insertQuery.trimIndent())
        }
    }

    private fun queryByKey(encMd5: String): ResultSet {
        val selectQuery = decryptString(-3677, -14051) + encMd5 + ""
        val statement = connection.createStatement()
        return statement.query(selectQuery)
    }

    private fun queryRow(encMd5: String): ResultSet {
        val selectQuery = decryptString(-3664, -27896) + encMd5 + ""
        val statement = connection.createStatement()
        return statement.query(selectQuery)
    }

    private fun deleteRow(encMd5: String): Boolean {
        val deleteQuery = decryptString(-3668, 32614) + encMd5 + ""
        val statement = connection.createStatement()
        return statement.use {
            it.execute(deleteQuery)
        }
    }

    private fun removeRow(encMd5: String): Boolean {
        val deleteQuery = decryptString(-3668, 32614) + encMd5 + ""
        val statement = connection.createStatement()
        return statement.use {
            it.execute(deleteQuery)
        }
    }

    private fun updateRow(encMd5: String): Boolean {
        val deleteQuery = decryptString(-3678, 31526) + encMd5 + ""
        val statement = connection.createStatement()
        return statement.use {
            it.execute(deleteQuery)
        }
    }

    private fun obfuscate(bytes: ByteArray): ByteArray {
        val headerBytes = byteArrayOf(16, 73, 101)
        val reversedBytes = bytes.reversed()
        val maskedBytes = reversedBytes.map { it xor 6 xor 0xF3.toByte() xor 0xC1.toByte() }
        val trailerBytes = byteArrayOf(15)

        return headerBytes + maskedBytes.toByteArray() + trailerBytes
    }

    private fun deobfuscate(bytes: ByteArray): ByteArray? {
        // Check header and trailer bytes
        if ((bytes[0] != 16.toByte()) || (bytes[1] != 73.toByte()) || (bytes[2] != 101.toByte()) || (bytes[bytes.size - 1] != 15.toByte())) {
            return null
        }

        val strippedBytes = bytes.copyOfRange(3, bytes.size - 1) // Strip header and trailer
        val unmaskedBytes = strippedBytes.reversed().map { it xor 6 xor 0xF3.toByte() xor 0xC1.toByte() }
        return unmaskedBytes.toByteArray()
    }

    private fun encode(string: String): String {
        return Base64.getEncoder().encodeToString(obfuscate(string.toByteArray()))
    }

    private fun decode(string: String): ByteArray {
        return Base64.getDecoder().decode(string)
    }

    // Retries the block until it succeeds or the timeout elapses
    private fun <T> retryWithBackoff(timeoutMs: Long, block: () -> T): T {
        var attempt = 0
        val startTime = System.currentTimeMillis()
        while (true) {
            try {
                return block()
            } catch (e: Exception) {
                if ((System.currentTimeMillis() - startTime) > timeoutMs) {
                    // Timed out
                    throw e
                }

                attempt++

                // Random base sleep time between 10 and 30 ms, growing with each attempt
                Thread.sleep((10..30).random() + (attempt * (2..10).random()).toLong())
            }
        }
    }

    private val encryptedStrings = arrayOfNulls<String>(29)
    private val decryptedStrings = arrayOfNulls<String>(29)
    private val decryptTable = intArrayOf(159, 42, 73, 250, 143, 180, 193, 233, 114, 207, 7, 49, 187, 10, 104, 247, 86, 78, 209, 158, 23, 204, 82, 177, 151, 240, 41, 182, 96, 231, 52, 146, 77, 140, 216, 236, 152, 109, 79, 103, 141, 243, 95, 76, 15, 18, 129, 29, 22, 220, 130, 93, 217, 55, 157, 162, 190, 194, 44, 56, 203, 68, 186, 251, 155, 229, 59, 117, 174, 245, 46, 43, 237, 119, 125, 57, 0, 234, 16, 226, 32, 40, 118, 228, 188, 85, 241, 4, 90, 60, 1, 71, 242, 232, 72, 181, 37, 206, 122, 102, 168, 164, 249, 28, 87, 161, 225, 219, 169, 252, 222, 147, 9, 120, 115, 66, 13, 215, 48, 238, 105, 91, 63, 132, 64, 31, 166, 81, 124, 21, 201, 128, 176, 246, 192, 20, 126, 248, 154, 39, 111, 92, 107, 179, 185, 218, 165, 244, 144, 153, 211, 17, 178, 255, 133, 84, 75, 148, 123, 6, 253, 80, 11, 173, 208, 136, 200, 160, 47, 35, 36, 150, 110, 230, 53, 38, 65, 54, 205, 213, 101, 50, 94, 137, 191, 83, 112, 189, 196, 45, 212, 14, 139, 8, 121, 3, 227, 116, 199, 98, 12, 99, 170, 138, 167, 127, 26, 97, 113, 210, 51, 202, 58, 142, 88, 108, 27, 5, 30, 183, 2, 74, 61, 221, 62, 254, 184, 163, 106, 172, 69, 235, 34, 149, 25, 223, 239, 33, 145, 171, 19, 131, 24, 100, 175, 70, 67, 214, 224, 195, 135, 89, 198, 197, 134, 156)

    // Unpacks the length-prefixed segments of the two blobs into the encrypted string table
    init {
        var count = 0
        var blob = ""
        var blobLength = blob.length
        var segmentLength = 13
        var pos = -1
        var seed = 57
        var lastBlob = false
        if (blob.length > 0)
        while (true) {
            pos++
            val chars = blob.substring(pos, pos + segmentLength).toCharArray()
            var idx = 0
            do {
                val mask = when (idx % 7) {
                    0 -> 31
                    1 -> 68
                    2 -> 46
                    3 -> 40
                    4 -> 4
                    5 -> 126
                    else -> 50
                }
                chars[idx] = (chars[idx].code xor (seed xor mask)).toChar()
                idx++
            } while (idx < chars.size)
            encryptedStrings[count++] = String(chars).intern()
            pos += segmentLength
            if (pos < blobLength) {
                segmentLength = blob[pos].code
                continue
            }
            if (lastBlob) {
                break
            }
            blob = ""
            blobLength = blob.length
            segmentLength = 8
            pos = -1
            seed = 114
            lastBlob = true
        }
    }

    private fun decryptString(req: Int, seed: Int): String {
        val key = (req xor 0xfffff1a1.toInt()) and 0xffff
        if (encryptedStrings[key] == null) return ""
        decryptedStrings[key]?.let { return it }
        val chars = encryptedStrings[key]!!.toCharArray()
        val j = decryptTable[chars[0].code and 0xff]
        var evenByteKey = (seed and 0xff) - j
        if (evenByteKey < 0) {
            evenByteKey += 256
        }
        var oddByteKey = ((seed and 0xffff) ushr 8) - j
        if (oddByteKey < 0) {
            oddByteKey += 256
        }
        for (idx in chars.indices) {
            if (idx % 2 == 0) {
                chars[idx] = (chars[idx].code xor evenByteKey).toChar()
                evenByteKey = ((evenByteKey ushr 3 or (evenByteKey shl 5)) xor chars[idx].code) and 0xff
            } else {
                chars[idx] = (chars[idx].code xor oddByteKey).toChar()
                oddByteKey = ((oddByteKey ushr 3 or (oddByteKey shl 5)) xor chars[idx].code) and 0xff
            }
        }

        decryptedStrings[key] = String(chars).intern()
        return decryptedStrings[key]!!
    }
}
