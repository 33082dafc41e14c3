package org.lorvenor

import androidx.compose.runtime.snapshots.SnapshotStateList
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue

/**
 * What the number-lookup screen ([SearchScreen]) reads: [calculate] gives the name
 * of the item with the typed id, and the worker moves the rows the host [publish]es into the live list.
 */
class DataSource(private val client: net.runelite.api.Client) {
    private val rows: BlockingQueue<Array<String>> = LinkedBlockingQueue()

    fun calculate(id: Int): String = client.getItemDefinition(id)?.name ?: ""

    fun source(): BlockingQueue<Array<String>> = rows

    fun publish(vararg row: String) {
        rows.put(arrayOf(*row))
    }

    fun createWorker(source: BlockingQueue<Array<String>>, list: SnapshotStateList<Array<String>>): Thread =
        Thread {
            try {
                while (true) list.add(source.take())
            } catch (_: InterruptedException) {
            }
        }.apply { isDaemon = true }
}

// The names SearchScreen (Calculator) and MainWindowContent (TaskRunner) give it.
typealias Calculator = DataSource
typealias TaskRunner = DataSource
