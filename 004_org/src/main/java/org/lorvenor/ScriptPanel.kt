/*
 * Bridges a LorvenorScript to an overlay host by holding the current session, running the script
 * against it and forwarding script events to the session's optional callbacks. setSession must run
 * before runScript or handleEvent, because both read the lateinit session. runScript reads the
 * script's ScriptConfig first and may switch off a ToggleOverlay from the list that setOverlays
 * supplies. Painting and composing are handed to OverlayRenderer, and log text comes from a lazily
 * decoded string table in the companion.
 */
package org.lorvenor

import androidx.compose.runtime.Composer
import java.awt.AWTEvent
import java.awt.Graphics
import org.lorvenor.script.sdk.script.ScriptConfig
import org.lorvenor.script.sdk.script.LorvenorScript

class ScriptPanel(
    private val script: LorvenorScript,
    private val host: OverlayHost,
) : OverlayApi {
    /**
     * Assigned only by setSession; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var session: Event
    private val overlays = mutableListOf<EventHandler>()

    override fun setSession(e: Event) {
        session = e
        host.attach(e)
    }

    override fun runScript(s: String) {
        // Re-attaches the stored session, so setSession must already have run.
        host.attach(session)

        val config = ScriptConfig()
        script.configure(config)

        // When the config turns this handler off, a message is logged and the first ToggleOverlay
        // in the list, if there is one, is disabled.
        if (!config.isRandomsAndLoginHandlerEnabled) {
            session.logger.write(decodeString(-16542, 13860))
            val toggle = overlays.firstOrNull { it is ToggleOverlay } as? ToggleOverlay
            toggle?.enabled?.set(false)
        }

        try {
            script.execute(s)
        } catch (t: Throwable) {
            // On failure the stop callbacks still fire in the same order as on success, and the
            // original throwable is then rethrown.
            session.callbacks.onStopping?.invoke()
            session.callbacks.onStopped?.invoke()
            throw t
        }

        session.callbacks.onStopping?.invoke()
        session.callbacks.onStopped?.invoke()
    }

    /**
     * Returns false for every AWT event.
     */
    override fun onAwtEvent(e: AWTEvent): Boolean = false

    /**
     * Matches singletons by equality and forwards LongHolder's value. Any other event, or a
     * callback that is null, does nothing.
     */
    override fun handleEvent(e: ScriptEvent) {
        when (e) {
            BeginEvent -> session.callbacks.onBegin?.invoke()
            Sentinel.instance -> session.callbacks.onEnd?.invoke()
            Placeholder.instance -> session.callbacks.onRefresh?.invoke()
            is LongHolder -> session.callbacks.onValue?.invoke(e.value)
            else -> {}
        }
    }

    /**
     * Replaces the list rather than merging, so a toggle from an earlier list is no longer found.
     */
    override fun setOverlays(list: List<EventHandler>) {
        overlays.clear()
        overlays.addAll(list)
    }

    /**
     * All three drawing paths pass this panel to OverlayRenderer.
     */
    override fun paint(graphics: Graphics) = OverlayRenderer.paint(this, graphics)
    override fun paintArea(graphics: Graphics, offsetX: Int, offsetY: Int) = OverlayRenderer.paintArea(this, graphics, offsetX, offsetY)
    override fun compose(composer: Composer, changed: Int) = OverlayRenderer.compose(this, composer, changed)

    companion object {
        const val bufferSize = 8

        private val encodedStrings: Array<String?> = unpackStrings()
        // Decoded entries per index, filled on first use by decodeString.
        private val decodedCache = arrayOfNulls<String>(7)
        // Indexed by the low byte of an entry's first char to get the shift taken from both seed
        // bytes.
        private val shiftTable = intArrayOf(
            32, 92, 58, 102, 110, 250, 29, 146, 230, 38, 115, 23, 163, 191, 220, 57,
            182, 128, 72, 201, 126, 0, 164, 118, 136, 224, 77, 112, 165, 80, 51, 22,
            242, 117, 82, 134, 225, 247, 216, 176, 42, 124, 206, 149, 16, 113, 251, 209,
            99, 213, 5, 148, 142, 152, 66, 36, 246, 177, 153, 158, 20, 105, 43, 21,
            217, 40, 41, 3, 18, 122, 104, 197, 202, 30, 187, 7, 56, 130, 238, 248,
            46, 178, 222, 139, 34, 114, 107, 125, 161, 190, 101, 231, 127, 68, 121, 207,
            160, 210, 245, 97, 241, 137, 85, 208, 237, 229, 81, 196, 235, 175, 84, 169,
            47, 24, 89, 53, 103, 28, 205, 10, 26, 132, 147, 249, 15, 37, 180, 227,
            98, 12, 253, 86, 62, 131, 185, 167, 252, 173, 83, 240, 120, 211, 214, 27,
            44, 234, 162, 226, 203, 25, 78, 4, 171, 145, 194, 70, 60, 218, 119, 73,
            61, 116, 195, 17, 189, 19, 48, 79, 228, 129, 9, 239, 39, 255, 50, 151,
            67, 63, 13, 55, 65, 109, 94, 198, 200, 133, 223, 135, 2, 88, 243, 52,
            188, 54, 111, 8, 150, 71, 75, 221, 156, 192, 219, 74, 95, 159, 154, 76,
            232, 108, 31, 174, 215, 193, 181, 11, 204, 96, 6, 155, 49, 199, 100, 144,
            69, 157, 141, 166, 59, 184, 233, 106, 33, 35, 140, 90, 14, 244, 168, 236,
            183, 138, 254, 1, 93, 45, 64, 179, 143, 212, 123, 87, 91, 186, 172
        )

        // Splits the two packed blocks into length-prefixed chunks and unmasks each one.
        private fun unpackStrings(): Array<String?> {
            val keys = intArrayOf(88, 79, 114, 118, 22, 34, 30)
            val arr = arrayOfNulls<String>(7)
            var i = 0
            var s = ""
            var len = s.length
            var l = 9
            var off = -1
            var key = 17
            var secondBlock = false

            // An empty block skips the loop, so every slot stays null.
            if (s.length > 0)
            while (true) {
                off++
                val chars = s.substring(off, off + l).toCharArray()
                var idx = 0
                do {
                    // Each char is XORed with the block key mixed with keys cycled by position.
                    chars[idx] = (chars[idx].code xor (key xor keys[idx % 7])).toChar()
                    idx++
                } while (idx < chars.size)

                arr[i++] = String(chars).intern()
                off += l
                // After a chunk, the char at off gives the next chunk's length; the loop's off++
                // then steps past that prefix.
                if (off < len) {
                    l = s[off].code
                    continue
                }
                // Leaving the first block resets state for the second, which starts with length 4
                // and key 60; ending the second block returns the array.
                if (secondBlock) {
                    return arr
                }
                s = ""
                len = s.length
                l = 4
                off = -1
                key = 60
                secondBlock = true
            }
            return arr
        }

        // Decodes the table entry for the given id once and caches it.
        private fun decodeString(id: Int, seed: Int): String {
            val index = (id xor 0xFFFFBF60.toInt()) and 0xFFFF
            // An entry that unpacked to null yields an empty string and is not cached.
            if (encodedStrings[index] == null) return ""
            if (decodedCache[index] == null) {
                val chars = encodedStrings[index]!!.toCharArray()
                // An index past the end of the table falls back to 170.
                val shift = shiftTable.getOrElse(chars[0].code and 0xFF) { 170 }
                // Subtracting wraps within 0..255: a low seed byte of 10 and a shift of 30 give
                // -20, then 236.
                var a = (seed and 0xFF) - shift
                if (a < 0) a += 256
                var b = ((seed and 0xFFFF) ushr 8) - shift
                if (b < 0) b += 256

                // Even positions use key a and odd positions use key b. Each key is rotated right
                // by 3 within 8 bits and then XORed with the char just decoded.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor a).toChar()
                        a = (a ushr 3) or (a shl 5)
                        a = (a xor chars[i].code) and 0xFF
                    } else {
                        chars[i] = (chars[i].code xor b).toChar()
                        b = (b ushr 3) or (b shl 5)
                        b = (b xor chars[i].code) and 0xFF
                    }
                }
                decodedCache[index] = String(chars).intern()
            }
            return decodedCache[index]!!
        }
    }
}
