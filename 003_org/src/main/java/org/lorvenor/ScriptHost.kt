package org.lorvenor

import androidx.compose.runtime.Composer
import java.awt.AWTEvent
import java.awt.Graphics
import java.awt.Point
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import org.lorvenor.script.FakeScriptImpl
import org.lorvenor.script.Script
import org.lorvenor.script.interfaces.Arguments
import org.lorvenor.script.interfaces.Breaking
import org.lorvenor.script.interfaces.Ending
import org.lorvenor.script.interfaces.EventBlockingOverride
import org.lorvenor.script.interfaces.MousePainting
import org.lorvenor.script.interfaces.Painting
import org.lorvenor.script.interfaces.Pausing
import org.lorvenor.script.interfaces.PreEnding
import org.lorvenor.script.interfaces.Starting

/**
 * Hosts a running script.
 *
 * Tracks the capabilities the script implements (painting, mouse paint,
 * event blocking) and routes lifecycle callbacks and queued events to it.
 */
class ScriptHost(
    val script: Script,
    val session: ScriptBridge,
    val slot: Int,
    val name: String
) : ScriptHostApi {

    companion object {
        const val DEFAULT_PRIORITY = 8

        /** Process-wide switch; while set, every entry point takes its alternate path. */
        @JvmStatic
        var suspended = false

        @JvmStatic
        val isRunnable: Boolean
            get() = !suspended

        private val CHUNK_KEYS = intArrayOf(78, 36, 89, 84, 67, 125, 3)

        private val SUBSTITUTION = intArrayOf(
            66, 104, 34, 196, 59, 32, 26, 51, 63, 99,
            20, 242, 212, 137, 221, 82, 105, 155, 42, 122,
            211, 113, 15, 217, 125, 254, 174, 50, 94, 33,
            126, 141, 6, 123, 5, 135, 164, 152, 78, 110,
            56, 7, 191, 60, 102, 89, 84, 132, 40, 18,
            199, 234, 233, 73, 87, 91, 133, 190, 157, 156,
            10, 47, 14, 249, 247, 103, 48, 22, 219, 68,
            101, 179, 115, 241, 85, 41, 31, 106, 112, 201,
            252, 80, 227, 243, 17, 206, 134, 173, 250, 169,
            71, 168, 158, 178, 180, 251, 203, 53, 131, 170,
            205, 255, 118, 154, 144, 119, 193, 69, 213, 161,
            35, 245, 29, 76, 62, 162, 246, 214, 159, 128,
            93, 192, 19, 229, 83, 107, 239, 100, 235, 187,
            228, 72, 117, 139, 145, 181, 163, 216, 3, 74,
            4, 147, 198, 248, 138, 167, 222, 12, 151, 81,
            111, 226, 37, 129, 57, 88, 38, 171, 204, 130,
            54, 195, 160, 1, 79, 136, 70, 209, 225, 237,
            189, 52, 146, 25, 77, 36, 184, 127, 185, 108,
            0, 97, 210, 175, 177, 24, 197, 16, 23, 28,
            30, 202, 2, 124, 46, 166, 153, 148, 188, 44,
            140, 183, 8, 114, 55, 194, 121, 143, 238, 92,
            218, 253, 98, 240, 223, 21, 9, 176, 220, 64,
            182, 39, 49, 75, 65, 224, 215, 86, 27, 96,
            236, 149, 230, 45, 165, 200, 90, 142, 150, 172,
            120, 58, 116, 13, 231, 232, 109, 208, 43, 207,
            186, 11, 67, 61, 244, 95
        )

        private val encodedStrings: Array<String?>
        private val decodedStrings = arrayOfNulls<String>(10)

        init {
            // Unpack the two length-prefixed string blocks into the encoded table
            val table = arrayOfNulls<String>(10)
            var count = 0
            var data = ""
            var length = data.length
            var chunkLength = 16
            var position = -1
            var xorKey = 62
            var secondBlock = false
            if (data.length > 0)
            while (true) {
                position++
                table[count++] = decryptChunk(data.substring(position, position + chunkLength), xorKey)
                position += chunkLength
                if (position < length) {
                    chunkLength = data[position].code
                    continue
                }
                if (secondBlock) break
                data = ""
                length = data.length
                chunkLength = 12
                position = -1
                xorKey = 54
                secondBlock = true
            }
            encodedStrings = table
        }

        private fun decryptChunk(chunk: String, xorKey: Int): String {
            val chars = chunk.toCharArray()
            var i = 0
            do {
                chars[i] = (chars[i].code xor (xorKey xor CHUNK_KEYS[i % 7])).toChar()
                i++
            } while (i < chars.size)
            return String(chars).intern()
        }

        /** Decodes and caches an entry of the encoded string table. */
        private fun decodeString(id: Int, key: Int): String {
            val index = (id xor 0xffff9007.toInt()) and 0xffff
            if (encodedStrings[index] == null) return ""
            decodedStrings[index]?.let { return it }
            val chars = encodedStrings[index]!!.toCharArray()
            val base = SUBSTITUTION[chars[0].code and 0xff]
            var even = (key and 0xff) - base
            if (even < 0) even += 256
            var odd = ((key and 0xffff) ushr 8) - base
            if (odd < 0) odd += 256
            for (i in chars.indices) {
                if (i % 2 == 0) {
                    chars[i] = (chars[i].code xor even).toChar()
                    even = (((even ushr 3) or (even shl 5)) xor chars[i].code) and 0xff
                } else {
                    chars[i] = (chars[i].code xor odd).toChar()
                    odd = (((odd ushr 3) or (odd shl 5)) xor chars[i].code) and 0xff
                }
            }
            val decoded = String(chars).intern()
            decodedStrings[index] = decoded
            return decoded
        }
    }

    // ---- Capabilities ----

    private var painting: Painting?
    private var mousePainting: MousePainting?
    private var blockingOverride: EventBlockingOverride?

    // ---- Input state ----

    val mousePos: Point = Point(0, 0)
    val pressPos: Point = Point(-1, -1)

    // ---- Ephemeral ----

    private var queue: MutableList<Dispatcher> = ArrayList()
    private var layout: Layout? = null

    // ---- Lifecycle state ----

    private var stateField: ScriptState? = null

    override fun attachState(value: ScriptState) {
        setState(value)
        session.bind(value)
    }

    val state: ScriptState?
        get() {
            if (!isRunnable) return null
            return stateField
                ?: throw UninitializedPropertyAccessException(
                    "lateinit property ${decodeString(-28670, -23209)} has not been initialized"
                )
        }

    fun setState(value: ScriptState) {
        stateField = value
    }

    fun attachLayout(value: Layout) {
        layout = value
    }

    // ---- Initialization ----

    init {
        val wasSuspended = suspended
        painting = if (wasSuspended) script as Painting else script as? Painting
        mousePainting = if (wasSuspended) script as MousePainting else script as? MousePainting
        blockingOverride = if (wasSuspended) script as EventBlockingOverride else script as? EventBlockingOverride
        if (Guard.probe() == null) suspended = !wasSuspended
    }

    // Lifecycle

    override fun start(arg: String) {
        val isRealScript = isRunnable
        session.bind(state)
        script.setFakeScript(createFakeScript())
        // While suspended, the Arguments check decides the pre-end call
        var callPreEnd = script is Arguments
        if (isRealScript) {
            if (script is Arguments) {
                script.passArguments(hashMapOf(decodeString(-28657, 31431) to arg))
            }
            if (script is Starting) {
                script.onStart()
            }
            try {
                script.run()
            } catch (e: Throwable) {
                if (script is PreEnding) script.onPreEnd()
                finish(isRealScript)
                throw e
            }
            callPreEnd = script is PreEnding
        }
        if (callPreEnd) (script as PreEnding).onPreEnd()
        finish(isRealScript)
        if (!isRealScript) Guard.record(IntArray(2))
    }

    /** Shared exit bookkeeping: runs the state's hooks, ends the script and drops its capabilities. */
    private fun finish(runnable: Boolean) {
        val onEnter = state!!.lifecycle.onEnter
        if (runnable && onEnter != null) onEnter()
        val onExit = state!!.lifecycle.onExit
        if (runnable && onExit != null) onExit()
        if (runnable) {
            if (script is Ending) script.onEnd()
            painting = null
            mousePainting = null
            blockingOverride = null
            queue.clear()
        }
        layout = null
    }

    // Painting

    override fun onPaint(graphics: Graphics) {
        if (isRunnable) painting?.onPaint(graphics)
    }

    // Mouse paint — scripts declaring MousePainting get the live cursor
    // position and the most recent press point.

    override fun drawMouse(graphics: Graphics, x: Int, y: Int) {
        if (isRunnable) {
            val mousePainting = mousePainting
            if (mousePainting != null) {
                mousePos.x = x
                mousePos.y = y
                mousePainting.paintMouse(graphics, mousePos, pressPos)
                return
            }
        }
        // Fall back to the default mouse rendering.
        ComposeRenderer.drawMouse(this, graphics, x, y)
    }

    // Event blocking

    override fun consumeEvent(event: AWTEvent): Boolean {
        if (!isRunnable) return event is MouseEvent
        val eventBlockingOverride = blockingOverride ?: return false
        val result = when (event) {
            is MouseEvent -> eventBlockingOverride.overrideMouseEvent(event)
            is KeyEvent -> eventBlockingOverride.overrideKeyEvent(event)
            else -> null
        }
        return result == EventBlockingOverride.OVERRIDE_RETURN.DISMISS
    }

    // ---- Active event-queue dispatch ----

    override fun dispatch(event: ScriptEvent) {
        if (suspended) {
            if (event != ScriptEvents.PAUSE) return
            (script as Breaking).onBreakStart((event as ScriptEvents.BreakStart).seconds)
            throw NoWhenBranchMatchedException()
        }
        when (event) {
            ScriptEvents.PAUSE -> if (script is Pausing) script.onPause()
            ScriptEvents.RESUME -> if (script is Pausing) script.onResume()
            is ScriptEvents.BreakStart -> if (script is Breaking) script.onBreakStart(event.seconds)
            ScriptEvents.BreakEnd -> if (script is Breaking) script.onBreakEnd()
        }
    }

    // ---- Queue operations ----

    override fun replaceQueue(list: List<Dispatcher>) {
        queue.clear()
        queue.addAll(list)
    }

    // ---- Compose rendering ----

    override fun compose(composer: Composer, changed: Int) {
        ComposeRenderer.compose(this@ScriptHost, composer, changed)
    }

    private fun createFakeScript(): FakeScriptImpl {
        // Flags shared between the fake script and this host
        var paused = false
        var blocking = false
        var paintingsDirty = false
        return object : FakeScriptImpl {

            override fun isRunning(): Boolean {
                return !paused
            }

            override fun setPaused(value: Boolean) {
                paused = value
            }

            override fun setEventBlockingOverride(value: Boolean) {
                blocking = value
            }

            override fun setPaintingsNeedsUpdated() {
                paintingsDirty = true
            }
        }
    }
}
