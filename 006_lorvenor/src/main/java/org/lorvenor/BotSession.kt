package org.lorvenor

import java.awt.event.AdjustmentEvent
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JScrollPane
import javax.swing.JTextArea
import javax.swing.SwingUtilities

/** What [ScriptRunner] tells when its session starts, pauses, resumes or stops. */
interface ScriptStateListener {
    fun onStarted()
    fun onPaused()
    fun onResumed()
    fun onStopped()
}

enum class BotState { RUNNING, PAUSED, STOPPED }

/** What the side panel and the log window show of a [BotSession]. */
interface BotListener {
    fun onStatusChanged(item: FlaggedItem?, state: BotState) {}
    fun onToggleChanged(enabled: Boolean) {}
    fun onLogUpdated(list: List<String>) {}
    fun onStatsUpdated(map: Map<String, String>) {}
}

/**
 * The shown state of the plug-in: the script's state, the debug toggle, the log lines and the
 * stats; it follows the runner's state and tells each listener.
 */
class BotSession : ScriptStateListener {
    private val listeners = CopyOnWriteArrayList<BotListener>()
    private val lines = CopyOnWriteArrayList<String>()
    private val stats = LinkedHashMap<String, String>()

    @Volatile private var state = BotState.STOPPED
    @Volatile private var debugEnabled = false

    /** The script being started or run. */
    @Volatile var item: FlaggedItem? = null

    fun currentState(): BotState = state

    fun isDebugEnabled(): Boolean = debugEnabled

    fun setDebugEnabled(enabled: Boolean) {
        debugEnabled = enabled
        listeners.forEach { it.onToggleChanged(enabled) }
    }

    fun addListener(listener: BotListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: BotListener) {
        listeners.remove(listener)
    }

    fun reset() {
        lines.clear()
        synchronized(stats) { stats.clear() }
        setState(BotState.STOPPED)
    }

    fun logLines(): List<String> = lines.toList()

    fun stats(): Map<String, String> = synchronized(stats) { LinkedHashMap(stats) }

    fun refreshLogs() = listeners.forEach { it.onLogUpdated(logLines()) }

    /** Adds a log line (the plug-in's print listener writes here). */
    fun log(line: String) {
        lines.add(line)
        refreshLogs()
    }

    fun putStat(name: String, value: String) {
        val copy = synchronized(stats) { stats[name] = value; LinkedHashMap(stats) }
        listeners.forEach { it.onStatsUpdated(copy) }
    }

    private fun setState(next: BotState) {
        state = next
        listeners.forEach { it.onStatusChanged(item, next) }
    }

    override fun onStarted() = setState(BotState.RUNNING)
    override fun onPaused() = setState(BotState.PAUSED)
    override fun onResumed() = setState(BotState.RUNNING)
    override fun onStopped() = setState(BotState.STOPPED)
}

/** Keeps a log view scrolled to its end while it grows, unless the user scrolled up. */
class ScrollHandler(private val pane: JScrollPane) {
    private var atEnd = true

    init {
        pane.verticalScrollBar.addAdjustmentListener { SwingUtilities.invokeLater(AdjustmentDispatch(this, it)) }
    }

    fun handleAdjustment(event: AdjustmentEvent) {
        val bar = pane.verticalScrollBar
        if (event.valueIsAdjusting) {
            atEnd = bar.value + bar.visibleAmount >= bar.maximum
        } else if (atEnd) {
            bar.value = bar.maximum
        }
    }
}

/** Shows the session's log lines in the log window's text area. */
class LogAreaListener(private val area: JTextArea) : BotListener {
    override fun onLogUpdated(list: List<String>) = SwingUtilities.invokeLater { area.text = list.joinToString("\n") }
}

/** Drops the log window's listener when the window closes. */
class LogWindowListener(private val panel: BotControlPanel, private val listener: BotListener) : WindowAdapter() {
    override fun windowClosed(e: WindowEvent) = panel.removeLogListener(listener)

    override fun windowClosing(e: WindowEvent) = panel.removeLogListener(listener)
}
