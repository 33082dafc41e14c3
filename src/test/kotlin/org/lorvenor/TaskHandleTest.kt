package org.lorvenor

import java.util.concurrent.atomic.AtomicInteger
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class TaskHandleTest {
    @Test
    fun pausesResumesCancelsAndWaits() {
        val registry = ExecutionState()
        val ticks = AtomicInteger()
        val handle = ExecutionState.start(registry, "counter") { state ->
            while (true) {
                state.checkpoint()
                ticks.incrementAndGet()
                Thread.sleep(5)
            }
        }
        assertEquals("counter", handle.name)
        assertTrue(handle.isRunning)
        handle.pause()
        assertTrue(handle.isPaused)
        Thread.sleep(100)
        val paused = ticks.get()
        Thread.sleep(100)
        assertEquals(paused, ticks.get())
        handle.resume()
        Thread.sleep(100)
        assertTrue(ticks.get() > paused)
        handle.cancel()
        handle.waitFor(5000)
        assertFalse(handle.isRunning)
        assertTrue(ExecutionState.lookup(registry).isEmpty())
    }
}
