package org.lorvenor

import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class WindowControllerTest {
    @Test
    fun controllerMinimisesRestoresMovesAndResizesTheWindow() {
        val out = underDisplay("org.lorvenor.WindowCheckKt")
        assertTrue("bounds=20,30,400,300 read=(20.0, 30.0) (400.0, 300.0)" in out, out)
        assertTrue("minimized=true restored=true" in out, out)
    }
}
