package org.lorvenor

import java.sql.ResultSet

object ResultSetMapper {

    /**
     * Reads every column of the current row of [set] into a [TableRow].
     *
     * Each column becomes a [ColumnValue] holding its label, source table name and value,
     * in metadata order. The result set's cursor is not moved.
     *
     * @param set The ResultSet positioned at the row to map.
     * @return A `TableRow` containing a `ColumnValue` for every column in the result set.
     */
    fun readRow(set: ResultSet): TableRow {
        val tableRow: TableRow = TableRow()
        for (i in 1..set.metaData.columnCount) {
            val columnLabel = set.metaData.getColumnLabel(i)
            set.metaData.getColumnTypeName(i)
            val sourceTable = set.metaData.getTableName(i)
            val value = set.getObject(i)
            val columnValue = ColumnValue(columnLabel!!, sourceTable!!, value)
            tableRow.columns.add(columnValue)
        }
        return tableRow
    }
}
