package org.lorvenor

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import net.runelite.api.GameState

class BotRunner(
    val context: ClientContext,
    val onStart: () -> Unit,
    val onFinish: () -> Unit,
    val onError: () -> Unit,
    val settings: Settings
) : ToggleOverlay({}) {
    private val started = AtomicBoolean(false)
    private var thread: Thread? = null

    /** The handler works while it is on: turned off (by [stop] or a script's config) its loop ends. */
    private var running: Boolean
        get() = enabled.get()
        set(value) = enabled.set(value)

    fun start() {
        if (!started.compareAndSet(false, true)) return
        thread = thread(start = true) { runBot(this) }
    }

    fun stop() {
        running = false
        context.pause(true)
        thread?.interrupt()
        thread = null
        val logger = LogManager.current()
        if (logger.isReady(LogLevel.DEBUG)) logger.log(LogLevel.DEBUG, decode(-16181, -30064))
    }

    private fun runBot(self: BotRunner) {
        var finished = false
        try {
            try {
                val logger = LogManager.current()
                if (logger.isReady(LogLevel.INFO)) logger.log(LogLevel.INFO, decode(-16183, -3813))
                while (self.running) {
                    val loginBotActive = self.context.settingsStore.isEnabled(Setting.LoginBotEnabled) && self.hasCredentials()

                    if (loginBotActive) {
                        self.loginLoop()
                    }
                    if (self.context.healthChecks.hasTertiaryIssue() || self.context.healthChecks.hasPrimaryIssue() || self.context.healthChecks.hasSecondaryIssue()) {
                        self.runSession()
                    }

                    self.context.world.setWorld(3000)
                }
                finished = true
            } catch (e: BotStoppedException) {
                // stopping the bot ends the thread quietly
            } catch (t: Throwable) {
                val logger = LogManager.current()
                if (logger.isReady(LogLevel.ERROR)) {
                    logger.log(LogLevel.ERROR, decode(-16187, 6849) + t.stackTraceToString())
                }
            }
        } finally {
            if (!finished) {
                val logger = LogManager.current()
                if (logger.isReady(LogLevel.INFO)) logger.log(LogLevel.INFO, decode(-16182, 6093))
            }
        }
        if (finished) {
            val logger = LogManager.current()
            if (logger.isReady(LogLevel.INFO)) logger.log(LogLevel.INFO, decode(-16166, 15098))
        }
    }

    private fun loginLoop() {
        var success = false
        if (context.client.gameState != GameState.LOGIN_SCREEN) return
        context.world.setWorld(3000)
        if (context.client.gameState != GameState.LOGIN_SCREEN) return

        if (context.logger.isReady(LogLevel.INFO)) context.logger.log(LogLevel.INFO, decode(-16180, 10125))
        onStart()
        try {
            var attempt = 1
            while (running) {
                if (context.client.gameState == GameState.LOGIN_SCREEN) {
                    if (context.logger.isReady(LogLevel.INFO)) context.logger.log(LogLevel.INFO, decode(-16192, 29054))
                    if (context.accountSession.isOk()) {
                        if (context.logger.isReady(LogLevel.INFO)) context.logger.log(LogLevel.INFO, decode(-16186, 25896))
                        success = true
                        break
                    }
                }
                if (attempt++ == 3) break
            }
            if (!success) {
                if (context.logger.isReady(LogLevel.WARN)) context.logger.log(LogLevel.WARN, decode(-16165, -1763))
                onError()
            }
        } finally {
            onFinish()
        }
    }

    private fun hasCredentials(): Boolean {
        if (context.loginCheck != null) {
            return true
        }
        val username = context.loginUsername ?: context.client.username
        val password = context.loginPassword ?: context.accountSession.password
        return username != null && username.isNotEmpty() && password != null && password.isNotEmpty()
    }

    private fun runSession() {
        var success = false

        onStart()
        try {
            var attempt = 1
            while (running) {
                if (!context.healthChecks.isReady()) {
                    if (context.logger.isReady(LogLevel.INFO)) context.logger.log(LogLevel.INFO, decode(-16188, -1355))
                    break
                }
                if (context.healthChecks.hasPrimaryIssue()) {
                    if (context.logger.isReady(LogLevel.INFO)) context.logger.log(LogLevel.INFO, decode(-16161, -18307))
                    if (context.healthChecks.fixPrimaryIssue()) {
                        if (context.logger.isReady(LogLevel.INFO)) context.logger.log(LogLevel.INFO, decode(-16167, -13073))
                        success = true
                        break
                    }
                }
                if (context.healthChecks.hasSecondaryIssue()) {
                    if (context.logger.isReady(LogLevel.INFO)) context.logger.log(LogLevel.INFO, decode(-16190, 31822))
                    if (context.healthChecks.fixSecondaryIssue()) {
                        if (context.logger.isReady(LogLevel.INFO)) context.logger.log(LogLevel.INFO, decode(-16185, -25280))
                        success = true
                        break
                    }
                }
                if (context.healthChecks.hasTertiaryIssue()) {
                    if (context.logger.isReady(LogLevel.INFO)) context.logger.log(LogLevel.INFO, decode(-16178, 6042))
                    if (context.healthChecks.fixTertiaryIssue()) {
                        if (context.logger.isReady(LogLevel.INFO)) context.logger.log(LogLevel.INFO, decode(-16179, 6431))
                        success = true
                        break
                    }
                }
                if (attempt++ == 3) break
            }
            if (!success) {
                if (context.logger.isReady(LogLevel.WARN)) context.logger.log(LogLevel.WARN, decode(-16184, 10609))
                onError()
            }
        } finally {
            onFinish()
        }
    }


    companion object {
        const val LIMIT = 8
        private var encoded: Array<String?> = arrayOfNulls<String>(0)
        private var decoded: Array<String?> = arrayOfNulls<String>(0)

        // Lookup table for the per-string offset, indexed by the first encoded character
        private val OFFSETS = intArrayOf(
            104, 78, 63, 185, 249, 154, 127, 64, 44, 79,
            116, 195, 177, 97, 49, 66, 134, 65, 190, 212,
            250, 246, 137, 238, 8, 168, 141, 153, 30, 218,
            92, 119, 50, 216, 26, 77, 176, 5, 73, 80,
            161, 18, 20, 27, 17, 129, 158, 240, 101, 124,
            214, 160, 43, 51, 75, 67, 239, 54, 107, 24,
            139, 114, 35, 159, 191, 144, 36, 148, 61, 253,
            184, 113, 230, 199, 209, 171, 69, 149, 231, 89,
            188, 45, 220, 252, 1, 245, 151, 82, 234, 56,
            81, 200, 235, 227, 10, 21, 152, 117, 53, 34,
            2, 131, 203, 85, 109, 146, 83, 115, 12, 172,
            225, 243, 166, 254, 133, 103, 110, 84, 28, 33,
            229, 42, 39, 130, 192, 170, 125, 147, 217, 13,
            226, 193, 233, 213, 205, 180, 48, 22, 46, 222,
            7, 179, 32, 210, 14, 157, 224, 93, 38, 71,
            145, 40, 128, 47, 57, 88, 215, 126, 132, 196,
            186, 106, 194, 173, 121, 94, 202, 31, 120, 140,
            197, 86, 19, 162, 95, 248, 108, 72, 102, 96,
            91, 62, 6, 232, 251, 59, 98, 169, 155, 52,
            228, 204, 156, 206, 242, 236, 9, 237, 11, 163,
            0, 187, 143, 29, 25, 241, 16, 135, 208, 174,
            167, 207, 99, 74, 198, 60, 244, 15, 100, 41,
            165, 201, 90, 189, 58, 68, 70, 111, 87, 122,
            178, 182, 181, 23, 138, 55, 105, 175, 221, 123,
            76, 219, 247, 255, 142, 150, 183, 136, 118, 37,
            211, 164, 223, 112, 3, 4
        )

        init {
            val table = arrayOfNulls<String>(22)
            val count = unpack("", 22, 90, table, 0)
            unpack("", 14, 102, table, count)
            encoded = table
            decoded = arrayOfNulls(22)
        }

        // Splits a blob into length-prefixed chunks and unmasks each one into the table
        private fun unpack(blob: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
            var count = start
            var length = firstLength
            var offset = -1
            if (blob.length > 0)
            while (true) {
                offset++
                target[count++] = unmask(blob.substring(offset, offset + length), key)
                offset += length
                if (offset >= blob.length) return count
                length = blob[offset].code
            }
            return count
        }

        private fun unmask(chunk: String, key: Int): String {
            val chars = chunk.toCharArray()
            var i = 0
            do {
                val mask = when (i % 7) {
                    0 -> 80
                    1 -> 97
                    2 -> 12
                    3 -> 101
                    4 -> 121
                    5 -> 92
                    else -> 3
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
                i++
            } while (i < chars.size)
            return String(chars).intern()
        }

        private fun decode(position: Int, key: Int): String {
            // Decode the string from the encoded array
            val index = (position xor 0xffffc0ca.toInt()) and 0xffff
            if (encoded[index] == null) return ""
            if (decoded[index] == null) {
                var b1 = key and 255
                var b2 = key ushr 8 and 255
                val chars = encoded[index]!!.toCharArray()

                val firstByte = chars[0].toInt() and 255
                val offset = OFFSETS[firstByte]

                b1 = (b1 - offset + 256) and 255
                b2 = (b2 - offset + 256) and 255

                for (i in chars.indices) {
                    chars[i] = (chars[i].toInt() xor if (i % 2 == 0)
                        b1
                    else
                        b2).toChar()
                    if (i % 2 == 0)
                        b1 = (b1 shl 5 or (b1 ushr 3) xor chars[i].toInt()) and 255
                    else
                        b2 = (b2 shl 5 or (b2 ushr 3) xor chars[i].toInt()) and 255
                }

                decoded[index] = String(chars).intern()
            }
            return decoded[index]!!
        }
    }
}
