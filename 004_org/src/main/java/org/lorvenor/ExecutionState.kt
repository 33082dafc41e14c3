package org.lorvenor

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableStateFlow
import org.lorvenor.api.ScriptStoppedException

/**
 * The state of one task run on its own thread. The task calls [checkpoint] to wait while
 * paused and to stop once cancelled. A registry state holds the tasks started under it.
 */
class ExecutionState {
    val pausedState = MutableStateFlow(false)
    val runningState = MutableStateFlow(false)
    private val tasks: MutableSet<ExecutionState> = ConcurrentHashMap.newKeySet()

    @Volatile
    private var thread: Thread? = null

    fun suspend() {
        pausedState.value = true
    }

    fun resume() {
        pausedState.value = false
    }

    fun cancel(interrupt: Boolean) {
        if (interrupt) thread?.interrupt()
    }

    fun checkpoint() {
        try {
            while (pausedState.value) Thread.sleep(20)
        } catch (e: InterruptedException) {
            throw ScriptStoppedException()
        }
        if (Thread.currentThread().isInterrupted) throw ScriptStoppedException()
    }

    companion object {
        @JvmStatic
        fun lookup(registry: ExecutionState): MutableSet<ExecutionState> = registry.tasks

        /** Starts [body] as a task of [registry] and hands back its handle. */
        @JvmStatic
        fun start(registry: ExecutionState, name: String, body: (ExecutionState) -> Unit): TaskHandle {
            val state = ExecutionState()
            registry.tasks.add(state)
            state.runningState.value = true
            state.thread = Thread({
                try {
                    body(state)
                } catch (e: ScriptStoppedException) {
                } finally {
                    state.runningState.value = false
                    registry.tasks.remove(state)
                }
            }, name).apply { isDaemon = true }
            state.thread!!.start()
            return TaskHandle(state, registry, TaskInfo(name))
        }
    }
}

/** What a task handle tells of its task. */
class TaskInfo(val name: String)

/** A task that a script started. */
interface ScriptTask
