/*
 * Copies the ResultSet's current row into a ResultRow, adding one ColumnValue per column, in
 * column order, with its label, table name and value.
 */
package org.lorvenor

import java.sql.ResultSet

object ResultRowReader {

    fun fromResultSet(rs: ResultSet): ResultRow {
        val row = ResultRow()
        val columnCount = rs.metaData.columnCount
        // JDBC column indexes start at 1; zero columns yields an empty row.
        for (i in 1..columnCount) {
            val label = rs.metaData.getColumnLabel(i)
            rs.metaData.getColumnTypeName(i)
            val tableName = rs.metaData.getTableName(i)
            val value = rs.getObject(i)
            row.data.add(ColumnValue(label, tableName, value))
        }
        return row
    }
}
