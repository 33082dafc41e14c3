package org.lorvenor

import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowPosition
import com.github.cliftonlabs.json_simple.JsonObject
import com.github.cliftonlabs.json_simple.Jsoner
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import server.RemotePeer

class NetworkTest {
    private val handlers = listOf(
        object : ScriptHandler {
            override fun getName() = "echo"
            override fun createResult(input: TaskInput, entry: core.PrintHookEntry?): Command = Press(entry!!["x"])
        },
        object : ScriptHandler {
            override fun getName() = "fail"
            override fun createResult(input: TaskInput, entry: core.PrintHookEntry?): Command = throw CodedException(7, "no such item")
        },
    )

    /** Hands one text to the handler's request step (the command words before it are hidden strings). */
    private suspend fun ClientFrameHandler.request(text: String) {
        val step = ClientFrameHandler::class.java.getDeclaredMethod("handleMessage", String::class.java, kotlin.coroutines.Continuation::class.java)
        step.isAccessible = true
        suspendCoroutineUninterceptedOrReturn<Any?> { step.invoke(this, text, it) }
    }

    private fun reply(peer: RemotePeer): JsonObject = Jsoner.deserialize(peer.receive()) as JsonObject

    @Test
    fun remoteControlMovesTheWindowAndAnswersRequests() = RemotePeer().use { peer ->
        runBlocking(Dispatchers.IO) {
            val client = ChatClient.connect(peer.url)
            val running = async { client.run(handlers, TaskInput()) }
            assertTrue(peer.awaitConnection())
            // The command words are hidden (""), so every text is a move: "12" moves the window to (1, 2).
            peer.send("12")
            val frames = ClientFrameHandler(client, handlers, TaskInput())
            frames.request("""{"target":"echo","source":41,"entry":{"x":"done"}}""")
            val moved = WindowPosition(1.dp, 2.dp)
            repeat(50) { if (WindowSizeHolder.windowState.position != moved) Thread.sleep(100) }
            assertEquals(moved, WindowSizeHolder.windowState.position)
            val done = reply(peer)
            assertEquals(41, (done["source"] as Number).toInt())
            assertEquals("done", done["result"])
            assertNull(done["error"])

            frames.request("""{"target":"fail","source":42,"entry":{}}""")
            val failed = reply(peer)
            assertEquals(mapOf("code" to 7, "detail" to "no such item"), (failed["error"] as Map<*, *>).mapValues { (it.value as? Number)?.toInt() ?: it.value })
            assertNull(failed["result"])

            // A request no handler is named for gets no reply (both copies of the loop say so); a text that is no request neither.
            frames.request("""{"target":"nobody","source":43}""")
            frames.request("not json")
            assertNull(peer.receive(1))
            ChannelSender(client, TextSource("hello")).send(this)
            assertEquals("hello", peer.receive())
            peer.hangUp()
            running.await()
        }
    }
}
