/*
 * Wraps a list of ListEntry values and returns that same list on request.
 */
package org.lorvenor

class EntryBatch(private val entries: List<ListEntry>) {
    fun getEntries(): List<ListEntry> = entries

    companion object
}
