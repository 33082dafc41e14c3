/*
 * Wraps an execution state as a ScriptTask. Pause, resume and the paused and running queries go
 * straight to tasks, and the name comes from the TaskInfo. Cancel also drops tasks from the
 * collection kept for registry, and waitFor blocks the calling thread, sleeping between checks.
 */
package org.lorvenor;

import client.Frame;

import org.lorvenor.api.ScriptStoppedException;

public final class TaskHandle implements ScriptTask {
    final ExecutionState tasks;
    final ExecutionState registry;
    final TaskInfo state;

    TaskHandle(ExecutionState tasks, ExecutionState registry, TaskInfo state) {
        this.tasks = tasks;
        this.registry = registry;
        this.state = state;
    }

    public void pause() {
        this.tasks.suspend();
    }

    public void cancel() {
        try {
            this.tasks.cancel(true);
        } finally {
            // Placed in finally so the removal still happens when cancel throws.
            ExecutionState.lookup(this.registry).remove(this.tasks);
        }
    }

    public void resume() {
        this.tasks.resume();
    }

    public boolean isPaused() {
        return (Boolean) this.tasks.getPausedState().getValue();
    }

    public boolean isRunning() {
        return (Boolean) this.tasks.getRunningState().getValue();
    }

    public String getName() {
        return this.state.getName();
    }

    // Polls once a second until the timeout has elapsed or the task is no longer running
    public void waitFor(long timeout) {
        Frame[] frames = BaseTreeRenderer.getFrames();
        long start = System.currentTimeMillis();
        while (true) {
            int status;
            // A timeout of zero or less means no time limit, e.g. waitFor(0) returns only once the
            // running state reads false and frames is non-null.
            if (timeout > 0L) {
                long elapsed = System.currentTimeMillis() - start;
                status = Long.compare(elapsed, timeout);
                if (frames != null) {
                    // For example, a timeout of 3000 with 3200 ms elapsed gives a positive compare
                    // result and returns before the running state is checked.
                    if (status >= 0) {
                        return;
                    }
                    status = ((Boolean) this.tasks.getRunningState().getValue()) ? 1 : 0;
                }
            } else {
                status = ((Boolean) this.tasks.getRunningState().getValue()) ? 1 : 0;
            }
            if (status == 0 && frames != null) {
                return;
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                // Interruption is turned into ScriptStoppedException, which must be unchecked
                // since waitFor declares no throws clause.
                throw new ScriptStoppedException();
            }
        }
    }
}
