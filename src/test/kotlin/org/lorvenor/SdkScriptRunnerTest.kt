package org.lorvenor

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.lorvenor.script.sdk.script.LorvenorScript
import org.lorvenor.script.sdk.script.ScriptConfig

class SdkScriptRunnerTest {
    @Test
    fun part003HostRunsTheScriptAndSendsEventsToTheSameSlotsAsTheOtherHosts() {
        val seen = mutableListOf<String>()
        val context = object : ClientContext {
            override val logger = Logger { }
            override val callbacks = Callbacks()
        }
        val script = object : LorvenorScript {
            override fun configure(config: ScriptConfig) { config.isRandomsAndLoginHandlerEnabled = false }
            override fun execute(arguments: String) {
                val callbacks = ScriptBridge.current!!.callbacks
                callbacks.onStart = { seen += "pause" }
                callbacks.onStop = { seen += "resume" }
                callbacks.onPause = { seen += "break end" }
                callbacks.onTick = { seen += "break $it" }
                callbacks.onResume = { seen += "stopping" }
                callbacks.onClose = { seen += "stopped" }
                seen += "run $arguments"
            }
        }
        val toggle = ToggleOverlay { }
        val host: PaintableWidget = SdkScriptRunner(script, ScriptBridge())
        host.bindContext(context)
        host.setItems(listOf(toggle))
        host.runWith("a")
        for (event in listOf(EventType.PAUSE, Sentinel.instance, Placeholder.instance, HandleValue(30))) {
            host.handleScriptEvent(event)
        }

        assertSame(context, ScriptBridge.current)
        assertFalse(toggle.enabled.get())
        assertEquals(listOf("run a", "stopping", "stopped", "pause", "resume", "break end", "break 30"), seen)
    }
}
