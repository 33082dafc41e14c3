package org.lorvenor;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class ElapsedTimer {
    public static final int MAX_SAMPLES = 8;

    private long startNanos;
    private long pausedNanos;
    private final AtomicBoolean paused;
    private final AtomicLong pauseStartNanos;

    public ElapsedTimer() {
        this.startNanos = -1L;
        this.paused = new AtomicBoolean(false);
        this.pausedNanos = 0L;
        this.pauseStartNanos = new AtomicLong(0L);
    }

    /**
     * Ends a pause, adding the paused span to the paused total; otherwise
     * starts the clock if it has not been started yet.
     */
    public final void resume() {
        if (paused.getAndSet(false)) {
            long pauseStart = pauseStartNanos.get();
            pausedNanos += System.nanoTime() - pauseStart;
            pauseStartNanos.set(0L);
        } else if (startNanos <= 0L) {
            startNanos = System.nanoTime();
        }
    }

    /** Pause the timer and record when the pause began. */
    public final void pause() {
        if (!paused.getAndSet(true)) {
            pauseStartNanos.set(System.nanoTime());
        }
    }

    /** Reset to initial state. */
    public final void reset() {
        startNanos = -1L;
        pausedNanos = 0L;
        pauseStartNanos.set(0L);
        paused.set(false);
    }

    /** Get elapsed milliseconds, excluding paused time. */
    public final long getElapsed() {
        if (startNanos <= 0L) {
            return 0L;
        }
        long current = System.nanoTime();
        long currentPauseNanos = paused.get() ? current - pauseStartNanos.get() : 0L;
        return (current - startNanos - pausedNanos - currentPauseNanos) / 1000000;
    }
}
