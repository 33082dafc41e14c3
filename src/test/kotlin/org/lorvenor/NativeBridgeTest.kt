package org.lorvenor

import java.io.File
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class NativeBridgeTest {
    @Test
    fun handlesOpenReadAndCloseThroughTheStandInLibrary() {
        // The program loads no library itself; the test loads the stand-in that the build makes.
        System.load(File("target/native/libquatetor.so").absolutePath)
        val handle = NativeHandle("client/Widget")
        assertEquals("client/Widget", handle.name)
        assertArrayEquals("client/Widget".toByteArray(), handle.readBytes("client/Widget"))
        assertEquals(13, handle.size)
        val file = NativeFileHandle("cache/main.dat")
        assertEquals("cache/main.dat", file.readName())
        assertEquals(14L, file.size)
        file.close()
        assertEquals(-1L, file.size)
        assertTrue(handle.isValid)
    }
}
