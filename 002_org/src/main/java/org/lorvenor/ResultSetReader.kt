package org.lorvenor

import java.sql.ResultSet

object ResultSetReader {

    @JvmStatic
    fun readRows(set: ResultSet): List<RowRecord> {
        val result = mutableListOf<RowRecord>()

        try {
            while (set.next()) {
                val row = RowRecord.fromResultSet(set)
                result.add(row)
            }
        } finally {
            set.close()
        }
        return result
    }
}
