package org.lorvenor

import java.io.File
import java.sql.ResultSet
import java.sql.Statement

/*
 * What the local stores use and no part holds: the folder they keep their files under, the
 * rows the key/value cache and the row readers give, the value types of the in-memory caches, and the
 * flag holders they test at their working values.
 */

private var chosenPaths: ClientPaths? = null

/** The client folders in use: [ClientPaths.paths] unless the host set others. */
var ClientPaths.Companion.current: ClientPaths
    get() = chosenPaths ?: paths
    set(value) {
        chosenPaths = value
    }

fun ClientPaths.Companion.getBaseDirectory(): File = current.root()

/** The folder the stores keep their files under. */
fun ClientPaths.root(): File = clientDir

/** The stores' folder as 001 (`ComponentRegistry.instance.rootDirectory()`) and 003 (`Environment.paths.dataRoot()`) reach it. */
val ComponentRegistry.instance: ComponentRegistry get() = this
fun ComponentRegistry.rootDirectory(): File = ClientPaths.current.root()

object Environment {
    val paths: ClientPaths get() = ClientPaths.current
}

fun ClientPaths.dataRoot(): File = root()

/** 002's holder of the stores' folder; `key()` is a flag holder whose value `ConfigDecoder` reads but does not use. */
object KeyProvider {
    fun dataDirectory(): File = ClientPaths.current.root()

    fun key(): Any = this
}

/** Runs a store's query: the statement closes with its result set, or at once when the query fails. */
internal fun Statement.query(sql: String): ResultSet =
    try { closeOnCompletion(); executeQuery(sql) } catch (e: Exception) { close(); throw e }

/** A record of the key/value cache (006 [DatabaseCache]). */
data class CacheRecord(val key: String, val value: String, val id: String?, val timestamp: Long)

/** [DatabaseCache]'s flag holders: only tested before a dead store in [DatabaseCache.loadRecords]. */
object LoggingOptions {
    private var disabled = false

    fun isEnabled(): Boolean = true

    fun isDisabled(): Boolean = disabled

    fun setDisabled(value: Boolean) {
        disabled = value
    }
}

/** Only tested before a dead store in [DatabaseCache.loadRecords]. */
object DethOptions {
    fun getCurrent(): Any? = null
}

/** One column of a read row: its label, its table and its value (004 `ColumnValue`); the companion is 004's folder holder. */
data class ColumnValue(val label: String?, val table: String?, val value: Any?) {
    companion object {
        fun baseDirectory(): File = ClientPaths.current.root()
    }
}

/** A row read from a result set (004 `TableRow`, 002 `ResultRow`/`RowRecord`). */
class TableRow {
    val columns = mutableListOf<ColumnValue>()

    companion object {
        /** Reads the current row of [set]. */
        fun fromResultSet(set: ResultSet): TableRow = ResultSetMapper.readRow(set)
    }
}

typealias ResultRow = TableRow
typealias RowRecord = TableRow

/** 002's name for a row's columns. */
val TableRow.data: MutableList<ColumnValue> get() = columns

/** The value the 003 in-memory caches hold (`MemoryResultCache`, `ValueHolder`). */
class CachedValue(val value: Any?)

/** 004 `SqliteFileCache`'s flag holders: only tested before a dead store. */
object CacheGuards {
    object Frame {
        fun isFlagSet(): Boolean = false
    }

    object Checksum {
        fun update(values: IntArray) {}
    }
}
