package org.lorvenor

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ElapsedTimerTest {
    @Test
    fun pausedTimeIsLeftOutAndResetStartsOver() {
        val timer = ElapsedTimer()
        assertEquals(0L, timer.elapsed)
        timer.resume()
        Thread.sleep(30)
        timer.pause()
        Thread.sleep(600)
        val paused = timer.elapsed
        assertTrue(paused in 25L..500L, "elapsed while paused: $paused")
        timer.resume()
        assertTrue(timer.elapsed - paused in 0L..200L)

        timer.reset()
        assertEquals(0L, timer.elapsed)
        timer.resume()
        Thread.sleep(20)
        assertTrue(timer.elapsed in 15L..1000L, "elapsed after reset: ${timer.elapsed}")
    }
}
