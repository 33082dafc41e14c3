package org.lorvenor

import com.google.common.hash.Hashing
import java.io.File
import java.lang.reflect.Proxy
import java.nio.file.Files
import java.sql.Connection
import java.sql.Driver
import java.sql.DriverManager
import java.sql.ResultSet
import java.sql.Statement
import java.util.Base64
import java.util.Properties
import java.util.logging.Logger as JulLogger
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * The stores' SQL, column names and JDBC prefix are hidden (empty) strings, so they connect with the bare
 * path of their database and run empty statements. This driver takes that path, keeps what the stores
 * execute and answers each query with the rows a test hands it (under the hidden column name "").
 */
private class HandedRows(val root: File) : Driver {
    val executed = mutableListOf<String>()
    var rows: List<Map<String, Any?>> = emptyList()

    override fun acceptsURL(url: String) = url.startsWith(root.absolutePath)
    override fun connect(url: String, info: Properties?): Connection? = if (acceptsURL(url)) proxy(Connection::class.java) { name, _ ->
        if (name == "createStatement") statement() else null
    } else null
    override fun getPropertyInfo(url: String?, info: Properties?) = emptyArray<java.sql.DriverPropertyInfo>()
    override fun getMajorVersion() = 1
    override fun getMinorVersion() = 0
    override fun jdbcCompliant() = false
    override fun getParentLogger(): JulLogger = JulLogger.getGlobal()

    /** Statements not yet closed; a query fails while [failures] is above 0. */
    var open = 0
    var failures = 0

    private fun statement(): Statement {
        var closed = false
        var onCompletion = false
        val close = { if (!closed) { closed = true; open-- } }
        open++
        return proxy(Statement::class.java) { name, args ->
            when (name) {
                "execute" -> { executed += args[0] as String; false }
                "executeUpdate" -> { executed += args[0] as String; rows.size }
                "executeQuery" -> { if (failures-- > 0) throw java.sql.SQLException("busy"); executed += args[0] as String
                    results(rows) { if (onCompletion) close() } }
                "closeOnCompletion" -> { onCompletion = true; null }
                "close" -> close()
                else -> null
            }
        }
    }

    private fun results(rows: List<Map<String, Any?>>, onClose: () -> Unit = {}): ResultSet {
        var at = -1
        return proxy(ResultSet::class.java) { name, args ->
            when (name) {
                "close" -> onClose()
                "next" -> ++at < rows.size
                "getString" -> rows[at][args[0]] as String?
                "getLong" -> 0L
                else -> null
            }
        }
    }

    private fun <T> proxy(type: Class<T>, answer: (String, Array<Any?>) -> Any?): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            answer(method.name, args ?: emptyArray()) ?: when (method.returnType) {
                java.lang.Boolean.TYPE -> false
                Integer.TYPE -> 0
                else -> null
            }
        })
}

class StorageTest {
    companion object {
        private val root: File = Files.createTempDirectory("stores").toFile()
        private val db = HandedRows(root).also {
            DriverManager.registerDriver(it)
            ClientPaths.current = ClientPaths(root, "client")
        }
    }

    private fun private(target: Any, name: String, arg: Any): Any? =
        target.javaClass.getDeclaredMethod(name, arg.javaClass).apply { isAccessible = true }.invoke(target, arg)

    @Test
    fun blobCacheStoresScrambledChecksItsMd5AndPrunesStaleFiles() {
        val data = "cached bytes".toByteArray()
        val key = Hashing.md5().hashBytes(data).toString().uppercase()
        CacheStore.store(key, data, "meta")
        val file = root.listFiles()!!.single { it.isFile }
        val raw = file.readBytes()
        assertEquals(listOf<Byte>(16, 73, 101), raw.take(3))
        assertEquals(15.toByte(), raw.last())
        assertFalse(String(raw).contains("cached bytes"))
        val encodedName = private(CacheStore, "encodeKey", file.name.toByteArray()) as String
        assertTrue(encodedName in db.executed.last())

        db.rows = listOf(mapOf("" to encodedName))
        assertArrayEquals(data, CacheStore.loadEntry(key)!!.first)

        raw[5] = (raw[5] + 1).toByte()
        file.writeBytes(raw)
        assertNull(CacheStore.loadEntry(key))
        assertTrue((private(CacheStore, "encodeKey", key.toByteArray()) as String) in db.executed.last())

        val stale = File(root, "stale").apply { writeText("x") }
        CacheStore.purgeOrphans()
        assertFalse(stale.exists())
        assertTrue(file.exists())
        file.delete()
        assertNull(CacheStore.loadEntry(key))
        assertEquals(0, db.open)
    }

    @Test
    fun blobCacheCopiesCloseEachQueryStatementAndAFailedOne() {
        db.rows = emptyList()
        val before = db.open
        db.failures = 1
        assertEquals("", BlobFileCache.lookupPath("A"))
        assertNull(BlobFileCache.loadEntry("A"))
        assertNull(SqliteFileCache.instance.load("A"))
        assertEquals("", SqliteFileCache.instance.resolvePath("A"))
        assertEquals(before, db.open)
    }

    @Test
    fun keyValueCacheSavesReadsListsAndRemovesRecords() {
        val encode = { text: String -> private(DatabaseCache, "encodeText", text) as String }
        DatabaseCache.saveEntry("key", "value")
        assertTrue(encode("key") in db.executed.last() && encode("value") in db.executed.last())
        db.rows = listOf(mapOf("" to encode("value")))
        assertEquals("value", DatabaseCache.loadValue("key"))
        assertEquals(CacheRecord("key", "value", "value", 0), DatabaseCache.loadRecord("key"))
        db.rows = listOf(mapOf("" to encode("a")), mapOf("" to encode("b")), mapOf("" to Base64.getEncoder().encodeToString("not framed".toByteArray())))
        assertEquals(listOf("a", "b"), DatabaseCache.listKeys())
        assertTrue(DatabaseCache.removeEntry("a"))
        db.rows = emptyList()
        assertFalse(DatabaseCache.exists("a"))
        assertFalse(DatabaseCache.removeEntry("a"))
        assertEquals(0, db.open)
        // with the logging option off the records read the same
        db.rows = listOf(mapOf("" to encode("value")))
        LoggingOptions.setDisabled(true)
        try {
            assertEquals("value", DatabaseCache.loadValue("key"))
            assertEquals(CacheRecord("key", "value", "value", 0), DatabaseCache.loadRecord("key"))
            assertEquals(listOf(CacheRecord("value", "value", "value", 0)), DatabaseCache.loadRecordsAfter(0))
        } finally {
            LoggingOptions.setDisabled(false)
        }
    }

    @Test
    fun aResultSetIsReadIntoRows() {
        DriverManager.getConnection("jdbc:sqlite::memory:").use { c ->
            c.createStatement().use { it.execute("create table t (name text, size integer)") }
            c.prepareStatement("insert into t values (?, ?)").use { insert ->
                for ((name, size) in listOf("a" to 1, "b" to 2)) {
                    insert.setString(1, name); insert.setInt(2, size); insert.executeUpdate()
                }
            }
            val rows = ResultSetReader.readRows(c.createStatement().executeQuery("select name, size from t"))
            assertEquals(listOf(listOf("name" to "a", "size" to 1), listOf("name" to "b", "size" to 2)),
                rows.map { row -> row.columns.map { it.label to it.value } })
            assertEquals("t", rows[0].columns[0].table)
            c.createStatement().executeQuery("select name from t").use { rs -> rs.next(); assertEquals("a", ResultSetMapper.readRow(rs).columns[0].value) }
        }
    }

    @Test
    fun inMemoryCachesHoldAndEvictEntries() {
        val cache = MemoryResultCache.getCache()
        repeat(150) { cache.put("k$it", CachedValue(it)) }
        cache.cleanUp()
        assertTrue(cache.estimatedSize() <= 100, "${cache.estimatedSize()}")
        CacheRegistry.INSTANCE.valueCache[1] = object : Options {}
        assertEquals(1, CacheRegistry.INSTANCE.valueCache.size)
    }

    private fun frame(header: List<Int>, masks: List<Int>, json: String): String {
        val body = json.toByteArray().map { b -> masks.fold(b.toInt()) { v, m -> v xor m }.toByte() }.reversed()
        return Base64.getEncoder().encodeToString((header.map { it.toByte() } + body + 0x0C.toByte()).toByteArray())
    }

    @Test
    fun tokensInEitherFrameDecodeToTheirConfigAndABadFrameIsRefused() {
        val first = frame(listOf(0x62, 0xD1, 0x38), listOf(0x68, 0xC6, 0x11), """{"user":"ann"}""")
        val second = frame(listOf(0x05, 0x10, 0x55), listOf(0x0F, 0xF3, 0xD5), """{"user":"bob"}""")
        assertEquals("ann", ConfigDecoder.parse(first)!!.fields["user"])
        assertEquals("bob", ConfigDecoder.parse(second)!!.fields["user"])
        assertEquals("bob", TokenDecoder.decode(second)!!.fields["user"])
        assertNull(ConfigDecoder.parse(Base64.getEncoder().encodeToString(byteArrayOf(1, 2, 3, 4, 0x0C))))
        assertNull(TokenDecoder.decode(first))
        assertNotEquals(null, com.github.cliftonlabs.json_simple.Jsoner.deserialize("{}") as? com.github.cliftonlabs.json_simple.JsonObject)
        assertEquals("""[1,"a"]""", com.github.cliftonlabs.json_simple.Jsoner.serialize(codec.JsonArray(listOf(1, "a"))))
    }
}
