package org.lorvenor

import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowPosition

import com.github.cliftonlabs.json_simple.JsonObject
import com.github.cliftonlabs.json_simple.Jsoner

import io.ktor.websocket.Frame
import io.ktor.websocket.readText

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.consumeEach

import kotlin.system.exitProcess

/**
 * Reads the frames arriving on the session's connection until the channel
 * closes. Text frames may carry window commands (minimize, restore, exit,
 * move, resize); every text frame is then parsed as a request and routed to
 * the handler with a matching key, whose [HandlerOutcome] is encoded as an
 * [OutgoingMessage] and sent on the connection's outgoing channel.
 */
internal class FrameDispatchLoop(
    private val session: SessionContext,
    private val handlers: List<MessageHandler>,
    private val clientSettings: ClientSettings,
) {
    /**
     * Consumes the incoming frame channel; it is cancelled once the loop
     * ends or fails.
     */
    suspend fun run(scope: CoroutineScope) {
        session.connection.incoming.consumeEach { frame ->
            when (frame) {
                is Frame.Text -> handleText(frame.readText())
                else          -> println(decode(-8785, 16545) + frame)
            }
        }
    }

    private suspend fun handleText(text: String) {
        when {
            text == decode(-8786, -25078) -> AppWindow.mainWindow.isMinimized = true
            text == decode(-8788, 24715)  -> AppWindow.mainWindow.isMinimized = false
            text == decode(-8791, 16999)  -> exitProcess(0)
            text.startsWith(decode(-8795, 3334)) -> {
                val (_, x, y) = text.split("")
                AppWindow.mainWindow.position = WindowPosition(x.toInt().dp, y.toInt().dp)
            }
            text.startsWith(decode(-8800, -23261)) -> {
                val (_, x, y) = text.split("")
                AppWindow.mainWindow.size = DpSize(x.toInt().dp, y.toInt().dp)
            }
        }

        // Every text frame, including the commands above, is also tried as a request.
        val request = runCatching {
            IncomingRequest.fromNode(Jsoner.deserialize(text) as JsonObject)
        }.getOrNull()
        if (request == null) {
            println(decode(-8799, -21762) + text)
            return
        }
        dispatch(request)
    }

    private suspend fun dispatch(request: IncomingRequest) {
        try {
            val parsed = request.args as? JsonObject
            // Requests without a matching handler get no reply.
            val handler = handlers.firstOrNull { it.key == request.key } ?: return
            val outcome = runCatching { handler.handleRequest(clientSettings, parsed) }.getOrElse { error ->
                if (error is HandlerException) {
                    HandlerOutcome.Failure(ErrorFrame(error.code, error.reason))
                } else {
                    HandlerOutcome.Failure(ErrorFrame(-1, decode(-8798, 26923)))
                }
            }
            when (outcome) {
                is HandlerOutcome.Reply -> session.connection.outgoing.send(
                    OutgoingMessage(requestId = request.requestId, result = outcome.frame, error = null).encode()
                )
                is HandlerOutcome.Failure -> session.connection.outgoing.send(
                    OutgoingMessage(requestId = request.requestId, result = null, error = outcome.error).encode()
                )
            }
        } catch (e: Exception) {
            println(decode(-8796, 30381) + request)
            e.printStackTrace()
            session.connection.outgoing.send(
                OutgoingMessage(
                    requestId = request.requestId,
                    result = null,
                    error = decode(-8793, 11749) + e.message,
                ).encode()
            )
        }
    }

    private companion object {
        private val KEY_MASKS = intArrayOf(12, 32, 82, 64, 38, 5, 109)

        private val SEED_TABLE = intArrayOf(
            191, 133, 226, 39, 109, 95, 210, 41, 78, 69,
            198, 21, 40, 93, 57, 164, 238, 25, 203, 96,
            218, 101, 143, 206, 76, 223, 187, 73, 13, 228,
            185, 29, 44, 144, 209, 45, 222, 75, 110, 152,
            80, 16, 149, 229, 112, 165, 189, 190, 88, 197,
            135, 74, 97, 139, 123, 119, 99, 150, 27, 202,
            204, 100, 213, 114, 127, 178, 151, 68, 24, 186,
            163, 173, 211, 255, 63, 192, 128, 254, 171, 120,
            111, 246, 37, 132, 129, 38, 244, 180, 90, 5,
            106, 156, 245, 86, 20, 155, 215, 183, 248, 130,
            12, 131, 4, 108, 162, 216, 117, 26, 11, 242,
            251, 58, 153, 232, 49, 205, 79, 158, 219, 175,
            32, 252, 70, 227, 243, 19, 42, 14, 125, 35,
            137, 217, 136, 207, 89, 83, 224, 85, 60, 52,
            122, 138, 23, 174, 64, 31, 67, 157, 160, 214,
            221, 240, 140, 236, 188, 195, 82, 118, 54, 199,
            10, 115, 193, 208, 220, 167, 17, 94, 87, 176,
            179, 66, 62, 77, 46, 34, 241, 107, 239, 166,
            61, 172, 33, 105, 0, 102, 1, 212, 81, 181,
            91, 247, 50, 194, 18, 36, 154, 71, 59, 28,
            200, 196, 147, 235, 234, 177, 253, 233, 170, 53,
            121, 15, 84, 168, 103, 113, 43, 249, 145, 48,
            126, 124, 72, 30, 116, 250, 104, 159, 231, 141,
            22, 146, 55, 237, 201, 6, 3, 134, 142, 98,
            230, 169, 92, 9, 225, 148, 65, 161, 2, 184,
            56, 8, 182, 7, 47, 51,
        )

        private val encodedStrings: Array<String?>
        private val decodedStrings = arrayOfNulls<String>(13)

        // Unpacks the encoded string table: two length-prefixed blocks, each chunk xor-masked.
        init {
            val table = arrayOfNulls<String>(13)
            var count = 0
            var data = ""
            var length = data.length
            var chunkLength = 9
            var position = -1
            var key = 92
            var secondBlock = false
            if (data.length > 0)
            while (true) {
                position++
                val chars = data.substring(position, position + chunkLength).toCharArray()
                for (j in chars.indices) {
                    chars[j] = (chars[j].code xor (key xor KEY_MASKS[j % 7])).toChar()
                }
                table[count++] = String(chars).intern()
                position += chunkLength
                if (position < length) {
                    chunkLength = data[position].code
                    continue
                }
                if (secondBlock) break
                data = ""
                length = data.length
                chunkLength = 8
                position = -1
                key = 104
                secondBlock = true
            }
            encodedStrings = table
        }

        // Decodes and caches one entry of the string table.
        private fun decode(id: Int, seed: Int): String {
            val index = (id xor 0xffffdda5.toInt()) and 0xffff
            if (encodedStrings[index] == null) return ""
            if (decodedStrings[index] == null) {
                val chars = encodedStrings[index]!!.toCharArray()
                val key = SEED_TABLE[chars[0].code and 0xff]
                var even = (seed and 0xff) - key
                if (even < 0) even += 256
                var odd = ((seed and 0xffff) ushr 8) - key
                if (odd < 0) odd += 256
                for (j in chars.indices) {
                    if (j % 2 == 0) {
                        chars[j] = (chars[j].code xor even).toChar()
                        even = (((even ushr 3) or (even shl 5)) xor chars[j].code) and 0xff
                    } else {
                        chars[j] = (chars[j].code xor odd).toChar()
                        odd = (((odd ushr 3) or (odd shl 5)) xor chars[j].code) and 0xff
                    }
                }
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }
    }
}
