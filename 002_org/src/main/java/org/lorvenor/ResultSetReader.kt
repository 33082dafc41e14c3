/*
 * Drains a JDBC result set into a list of RowRecords.
 */
package org.lorvenor

import java.sql.ResultSet

object ResultSetReader {

    @JvmStatic
    fun readRows(set: ResultSet): List<RowRecord> {
        val result = mutableListOf<RowRecord>()

        try {
            while (set.next()) {
                result.add(RowRecord.fromResultSet(set))
            }
        } finally {
            // The set is closed even if reading a row throws.
            set.close()
        }
        return result
    }
}
