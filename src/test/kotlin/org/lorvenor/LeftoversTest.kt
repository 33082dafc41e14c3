package org.lorvenor

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import lang.HostBasePatchData
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class LeftoversTest {
    @Test
    fun everyPrintStreamCopyHandsALineToEachListenerThenPrintsIt() {
        val copies = listOf<(PrintStream) -> PrintStream>(::PrintHookStream, ::HookedPrintStream, ::ListeningPrintStream, ::InterceptingPrintStream)
        try {
            for (copy in copies) {
                val seen = mutableListOf<Any?>()
                ListenerRegistry.listeners().clear()
                ListenerRegistry.listeners() += { v: Any? -> seen += "a:$v" }
                ListenerRegistry.listeners() += { v: Any? -> seen += "b:$v" }
                val bytes = ByteArrayOutputStream()
                val stream = copy(PrintStream(bytes, true))
                stream.println("line")
                stream.println(7)
                assertEquals(listOf("a:line", "b:line", "a:7", "b:7"), seen, stream.javaClass.simpleName)
                assertEquals("line\n7\n", bytes.toString().replace("\r", ""), stream.javaClass.simpleName)
            }
        } finally {
            ListenerRegistry.listeners().clear()
        }
    }

    @Test
    fun loggingSwitchSetsTheClientFlagAndTheDebugSwitch() {
        LoggingConfig.setLogging(true)
        assertTrue(HostBasePatchData.loggingEnabled && LorvenorRuntime.debug)
        LoggingController.setLoggingEnabled(false)
        assertFalse(HostBasePatchData.loggingEnabled || LorvenorRuntime.debug)
    }
}
