/*
 * Adapts a task's ExecutionState to the ScriptTask interface. pause, resume and the two status
 * queries forward to that state. cancel also removes the state from the collection that
 * ExecutionState.lookup returns for the registry. waitFor blocks the calling thread, polling the
 * running flag once a second. taskInfo supplies only the name.
 */
package org.lorvenor;

import client.Frame;

import org.lorvenor.api.ScriptStoppedException;

public final class TaskHandle implements ScriptTask {
    final ExecutionState taskState;
    final ExecutionState registry;
    final TaskInfo taskInfo;

    TaskHandle(ExecutionState taskState, ExecutionState registry, TaskInfo taskInfo) {
        this.taskState = taskState;
        this.registry = registry;
        this.taskInfo = taskInfo;
    }

    public void pause() {
        this.taskState.suspend();
    }

    public void cancel() {
        // The removal sits in finally, so the state leaves the registry's collection even when
        // cancel throws.
        try {
            this.taskState.cancel(true);
        } finally {
            ExecutionState.lookup(this.registry).remove(this.taskState);
        }
    }

    public void resume() {
        this.taskState.resume();
    }

    public boolean isPaused() {
        return this.taskState.getPausedState().getValue();
    }

    public boolean isRunning() {
        return this.taskState.getRunningState().getValue();
    }

    public String getName() {
        return this.taskInfo.getName();
    }

    // Polls once a second until the timeout has elapsed or the task is no longer running
    public void waitFor(long timeout) {
        Frame[] frames = BaseTreeRenderer.getFrames();
        long start = System.currentTimeMillis();
        while (true) {
            int status;
            // A timeout of zero or less means there is no time limit, and only the running flag is
            // checked. With timeout = 3000, the first check at which elapsed reaches 3000 ms
            // returns, which can be up to about a second late because of the one-second sleep.
            if (timeout > 0L) {
                long elapsed = System.currentTimeMillis() - start;
                status = Long.compare(elapsed, timeout);
                if (frames != null) {
                    if (status >= 0) {
                        return;
                    }
                    // status is reused as 1 while running and 0 once stopped, so the shared exit
                    // check below serves both timeout branches.
                    status = this.taskState.getRunningState().getValue() ? 1 : 0;
                }
            } else {
                status = this.taskState.getRunningState().getValue() ? 1 : 0;
            }
            if (status == 0 && frames != null) {
                return;
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                // An interrupt during the sleep is turned into ScriptStoppedException, so the wait
                // ends by exception instead of returning.
                throw new ScriptStoppedException();
            }
        }
    }
}
