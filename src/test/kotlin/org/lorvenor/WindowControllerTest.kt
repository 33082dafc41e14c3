package org.lorvenor

import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class WindowControllerTest {
    @Test
    fun controllerMinimisesRestoresMovesAndResizesTheWindow() {
        val java = ProcessHandle.current().info().command().get()
        val run = ProcessBuilder("xvfb-run", "-a", java, "-cp", System.getProperty("java.class.path"), "org.lorvenor.WindowCheckKt")
            .redirectErrorStream(true).start()
        val out = run.inputStream.bufferedReader().readText()
        assertTrue("bounds=20,30,400,300 read=(20.0, 30.0) (400.0, 300.0)" in out, out)
        assertTrue("minimized=true restored=true" in out, out)
    }
}
