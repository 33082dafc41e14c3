package org.lorvenor

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.PrintStream

class LookupMainsTest {

    private fun printed(run: () -> Unit): String {
        val out = System.out
        val buffer = ByteArrayOutputStream()
        System.setOut(PrintStream(buffer, true))
        try { run() } finally { System.setOut(out) }
        return buffer.toString().trim()
    }

    private fun item(name: String) = name.toByteArray().let { byteArrayOf(2) + it + byteArrayOf(0, 0) }

    @Test
    fun `each lookup main prints what it looks up`() {
        val cache = mapOf(2566 to item("Iron key"), 22323 to item("Oak log"), 5857 to item("Clay ring"))
        val read = Context.readFile
        // the cache folder itself is out of reach (hidden Paths names and RecordFile mode): hand over its files
        Context.readFile = { index, group, file ->
            if (index == 2 && group == 10) cache[file] ?: throw IOException() else throw IOException()
        }
        try {
            assertEquals("Iron key", printed { Launcher.main(arrayOf()) })
            assertEquals("Oak log", printed { main(arrayOf()) })
            assertEquals("Clay ring", printed { Launcher2.main(arrayOf()) })
        } finally {
            Context.readFile = read
        }
        assertEquals("49", printed { KeyCharMapper.main(arrayOf()) })
    }
}
