/*
 * Manages at most one ScriptSession at a time: start builds it after an account check, and pause,
 * resume and stop change its state and report each change to a ScriptStateListener. Every client
 * event, paint call and AWT event is forwarded to the current session and dropped when none
 * exists. The lifecycle methods lock on the runner, but the forwarders read the session field
 * without locking. A companion object turns numbered, seeded string ids into text lazily and
 * caches each result.
 */
package org.lorvenor

import java.awt.Color
import java.awt.Frame
import net.runelite.api.Client
import net.runelite.api.events.BeforeRender
import net.runelite.api.events.CanvasSizeChanged
import net.runelite.api.events.ChatMessage
import net.runelite.api.events.GameStateChanged
import net.runelite.api.events.GameTick
import net.runelite.api.events.MenuOptionClicked
import net.runelite.api.events.PostClientTick
import net.runelite.client.callback.ClientThread
import net.runelite.client.game.WorldService
import net.runelite.client.ui.DrawManager
import unnamed.SessionException
import unnamed.SessionMessageException
import unnamed.SessionStatusException

class ScriptRunner(
    val client: Client,
    val clientThread: ClientThread,
    val worldService: WorldService,
    val drawManager: DrawManager,
    val screenSize: ScreenSize,
    val credentialsHolder: CredentialsHolder,
    val stateListener: ScriptStateListener,
    val frame: Frame?,
    val clientReflector: ClientReflector
) {
    /**
     * Non-null only from a successful ScriptSession construction in start until stop clears it, so
     * a failed start never leaves a half-built session here.
     */
    private var session: ScriptSession? = null
    /**
     * Kept apart from the session so isPaused can be read without calling into it; start and stop
     * both reset it to false.
     */
    private var paused = false

    val isPaused: Boolean get() = paused
    val isSessionActive: Boolean get() = session != null

    fun start(item: FlaggedItem, profile: SettingsProfile?, scriptArgs: String) {
        synchronized(this) {
            // A second start while a session exists only prints a line and leaves the running
            // session untouched; stop must run first.
            if (session != null) {
                println(decodeString(14480, 3494))
                return
            }

            // The call goes on only if the account has at least one of two groups or one of three
            // roles; the checks short-circuit on the first match.
            val isSignedIn = AccountInfo.Instance.groups().contains(decodeString(14474, 5480)) ||
                            AccountInfo.Instance.groups().contains(decodeString(14477, -32459)) ||
                            AccountInfo.Instance.roles().contains(decodeString(14483, 13539)) ||
                            AccountInfo.Instance.roles().contains(decodeString(14487, 22726)) ||
                            AccountInfo.Instance.roles().contains(decodeString(14486, 18598))

            if (!isSignedIn) {
                val log = LogManager.logger()
                if (log.isEnabled(LogLevel.ERROR)) {
                    log.log(LogLevel.ERROR, decodeString(14494, -13370))
                }
                return
            }

            // Update the screen size from the client canvas
            val canvas = client.canvas
            // The screen size is refreshed before the session is built, because the same
            // ScreenSize object is passed into the ScriptSession constructor.
            if (canvas != null) {
                screenSize.update(canvas.width, canvas.height)
            }

            try {
                session = ScriptSession(item, client, clientThread, worldService, drawManager, screenSize, credentialsHolder, frame, clientReflector, profile)
                paused = false
            } catch (e: SessionException) {
                // Only the status and message subtypes log anything; any other SessionException
                // subtype returns silently. Either way session stays null.
                when (e) {
                    is SessionStatusException -> {
                        val log = LogManager.logger()
                        if (log.isEnabled(LogLevel.ERROR)) {
                            log.log(LogLevel.ERROR, decodeString(14493, -4509) + e.status() + decodeString(14473, 20644) + e.statusText())
                        }
                    }
                    is SessionMessageException -> {
                        val log = LogManager.logger()
                        if (log.isEnabled(LogLevel.ERROR)) {
                            log.log(LogLevel.ERROR, decodeString(14484, -21880) + e.details())
                        }
                    }
                }
                return
            } catch (t: Exception) {
                val log = LogManager.logger()
                if (log.isEnabled(LogLevel.ERROR)) {
                    log.log(LogLevel.ERROR, decodeString(14475, 25080))
                }
                return
            }
            // The callback lets the session end itself through stop. JVM monitors are reentrant,
            // so a call from the starting thread does not deadlock, while a call from another
            // thread waits until start releases the lock.
            session?.start(scriptArgs) { this.stop() }
            // The listener hears about the start only after the session has been built and
            // started.
            stateListener.onStarted()
        }
    }

    fun pause() {
        synchronized(this) {
            // With no session, the paused flag and the listener are left alone.
            if (session == null) return
            paused = true
            session?.pause()
            stateListener.onPaused()
        }
    }

    fun resume() {
        synchronized(this) {
            if (session == null) return
            paused = false
            session?.resume()
            stateListener.onResumed()
        }
    }

    fun stop() {
        synchronized(this) {
            // Runs with or without a session, so onStopped fires even when nothing was running.
            session?.stop()
            paused = false
            session = null
            stateListener.onStopped()
        }
    }

    fun onBeforeRender(render: BeforeRender) {
        session?.onBeforeRender(render)
    }

    fun onGameTick(tick: GameTick) {
        session?.onGameTick(tick)
    }

    fun onPostClientTick(tick: PostClientTick) {
        // The tick event itself is not passed on; the session's handler takes no argument.
        session?.onPostClientTick()
    }

    fun onChatMessage(message: ChatMessage) {
        session?.onChatMessage(message)
    }

    fun onMenuOptionClicked(clicked: MenuOptionClicked) {
        session?.onMenuOptionClicked(clicked)
    }

    fun onCanvasSizeChanged(changed: CanvasSizeChanged) {
        session?.onCanvasSizeChanged(changed)
    }

    fun onGameStateChanged(changed: GameStateChanged) {
        session?.onGameStateChanged(changed)
    }

    fun paint(d: java.awt.Graphics2D) {
        session?.paint(d)
    }

    /**
     * Draws an 11-pixel red cross centred on (x, y): for x = 100 the horizontal arm runs from 95
     * to 105. The graphics colour stays red afterwards.
     */
    fun drawCrosshair(g: java.awt.Graphics2D, x: Int, y: Int) {
        g.color = Color.RED
        g.drawLine(x - 5, y, x + 5, y)
        g.drawLine(x, y - 5, x, y + 5)
    }

    fun dispatchEvent(event: java.awt.AWTEvent, consumed: Boolean): Boolean {
        // With no session the event is reported as not handled; otherwise the session's answer,
        // which may use the consumed flag it was given, is returned.
        val activeSession = session ?: return false
        return activeSession.dispatchEvent(event, consumed)
    }

    companion object {
        private val encodedStrings: Array<String?> = unpackStrings()

        /**
         * Holds 255 entries, indices 0 to 254, which is why decodeString only uses the table when
         * a first character's low byte is below 255.
         */
        private val keyTable: IntArray = intArrayOf(
            152, 118, 100, 131, 149, 206, 185, 202, 175, 232, 130, 134, 3, 117, 41, 39,
            44, 141, 15, 60, 120, 165, 148, 22, 83, 98, 182, 32, 0, 42, 157, 222,
            76, 247, 223, 184, 19, 163, 144, 63, 81, 210, 74, 95, 239, 241, 114, 105,
            153, 61, 209, 201, 68, 204, 238, 179, 23, 53, 77, 96, 40, 193, 87, 21,
            93, 177, 59, 49, 246, 79, 113, 4, 50, 35, 225, 214, 29, 251, 64, 248,
            7, 196, 107, 91, 27, 129, 20, 82, 8, 62, 66, 227, 174, 136, 112, 221,
            31, 203, 108, 65, 70, 189, 235, 199, 55, 226, 234, 67, 200, 71, 162, 5,
            156, 101, 207, 229, 140, 128, 164, 145, 219, 192, 139, 115, 168, 51, 126, 16,
            45, 12, 127, 233, 142, 106, 1, 72, 159, 25, 116, 47, 194, 57, 10, 33,
            110, 188, 155, 13, 133, 181, 14, 178, 137, 195, 38, 2, 169, 111, 172, 245,
            17, 252, 150, 255, 167, 170, 176, 249, 90, 30, 124, 158, 205, 183, 36, 48,
            119, 99, 58, 92, 191, 216, 146, 6, 56, 11, 89, 218, 18, 102, 109, 224,
            85, 237, 240, 86, 161, 75, 212, 228, 138, 242, 94, 135, 125, 9, 171, 46,
            121, 69, 97, 250, 103, 84, 213, 198, 88, 243, 254, 186, 122, 123, 54, 231,
            37, 211, 154, 132, 208, 230, 73, 52, 147, 236, 43, 26, 187, 24, 190, 80,
            244, 173, 220, 253, 104, 34, 143, 28, 215, 197, 166, 180, 160, 151, 78
        )

        /**
         * A cache with one slot per packed entry; a slot is filled the first time decodeString
         * asks for that index.
         */
        private val decodedStrings: Array<String?> = arrayOfNulls<String>(24)

        const val FLAG_LIMIT: Int = 8

        // Splits two packed blocks into length-prefixed entries and unmasks each one;
        // the first block uses key 86, the second key 8.
        private fun unpackStrings(): Array<String?> {
            val result = arrayOfNulls<String>(24)
            var count = 0
            var data = ""
            var length = data.length
            var chunkLength = ';'.code
            var key = 86
            var offset = -1
            var secondBlock = false
            if (data.length > 0)
            while (true) {
                offset++
                val chars = data.substring(offset, offset + chunkLength).toCharArray()
                for (j in chars.indices) {
                    val mask = when (j % 7) {
                        0 -> 70
                        1 -> 96
                        2 -> 65
                        3 -> 39
                        4 -> 19
                        5 -> 27
                        else -> 51
                    }
                    chars[j] = (chars[j].code xor (key xor mask)).toChar()
                }
                result[count++] = String(chars).intern()
                offset += chunkLength
                if (offset < length) {
                    chunkLength = data[offset].code
                    continue
                }
                if (secondBlock) break
                secondBlock = true
                data = ""
                length = data.length
                chunkLength = 5
                key = 8
                offset = -1
            }
            return result
        }

        // Decodes an entry lazily with a rolling key derived from the seed, caching the result.
        private fun decodeString(id: Int, seed: Int): String {
            // Infix calls run left to right, so this is (id xor 0x389e) and 0xffff: for id 14480
            // (0x3890) the index is 0x000e, which is 14.
            val index = id xor 0x389e and 0xffff
            if (encodedStrings[index] == null) return ""
            if (decodedStrings[index] == null) {
                val chars = encodedStrings[index]!!.toCharArray()
                // The first character's low byte picks the table key, with 0xd9 used for byte 255,
                // so each entry carries its own key.
                val key = if ((chars[0].code and 0xff) < 255) keyTable[chars[0].code and 0xff] else 0xd9
                // The even key starts from the seed's low byte and the odd key from its second
                // byte, each minus the table key and wrapped into 0 to 255. Seed 3494 is 0x0DA6,
                // so the start values are 166 and 13, each minus the table key.
                var evenKey = (seed and 0xff) - key
                if (evenKey < 0) evenKey += 256
                var oddKey = ((seed and 0xffff) ushr 8) - key
                if (oddKey < 0) oddKey += 256
                for (i in chars.indices) {
                    val c = chars[i]
                    if (i % 2 == 0) {
                        chars[i] = (c.code xor evenKey).toChar()
                        // The next key is the old 8-bit key rotated right by three bits and XORed
                        // with the character just decoded, so each even or odd position depends on
                        // the one before it and an entry can only be decoded from front to back.
                        evenKey = ((evenKey ushr 3) or (evenKey shl 5) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (c.code xor oddKey).toChar()
                        oddKey = ((oddKey ushr 3) or (oddKey shl 5) xor chars[i].code) and 0xff
                    }
                }
                // Stored interned so later calls with the same id return the cached string without
                // decoding again.
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }
    }
}
