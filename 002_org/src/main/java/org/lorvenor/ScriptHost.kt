package org.lorvenor

import androidx.compose.runtime.Composable
import codec.ConfigNode
import java.awt.AWTEvent
import java.awt.Graphics
import java.awt.Point
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import kotlin.jvm.internal.Ref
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

public class ScriptHost(public val script: Script, public val bridge: ScriptBridge, public val id: Int, public val name: String): OverlayHandler {

    private var painting: Painting? = null
    private var mousePainting: MousePainting? = null
    private var eventOverride: EventBlockingOverride? = null
    private val items: MutableList<ScriptItem> = ArrayList()
    private var eventSink: ScriptEventSink? = null


    lateinit var xd: ClientContext
    public val mousePos: Point = Point(0,0)
    public val clickPoint: Point = Point(-1,-1)

    init {
        val idle = isIdle()

        if (script is Painting) {
            painting = script
        }

        if ( script is MousePainting) {
            mousePainting = script
        }

        if (script is EventBlockingOverride) {
            eventOverride = script
        }

        if (ConfigNode.isEnabled()) {
            busy = !idle
        }
    }



    override fun bindSession(context: ClientContext) {
        xd = context
        bridge.attach(xd)
    }

    public fun setEventSink(sink: ScriptEventSink) {
        eventSink = sink
    }

    override fun startScript(s: String) {
        val idle = isIdle()
        bridge.attach(xd)
        script.setFakeScript(createFakeScript())
        if (script is Arguments) {
            script.passArguments(hashMapOf(decode(27199, -3127) to s))
        }

        if (script is Starting) {
            script.onStart()
        }

        try {
            script.run()
        } catch (e: Throwable) {
            if (script is PreEnding) {
                script.onPreEnd()
            }

            xd.hooks.onStop?.invoke()
            xd.hooks.afterStop?.invoke()

            if (script is Ending) {
                script.onEnd()
            }

            painting = null;
            mousePainting = null;
            eventOverride = null;

            items.clear()
            eventSink = null;

            throw e
        }

        if (script is PreEnding) {
            script.onPreEnd()
        }

        xd.hooks.onStop?.invoke()
        xd.hooks.afterStop?.invoke()

        if (script is Ending) {
            script.onEnd()
        }

        painting = null;
        mousePainting = null;
        eventOverride = null;

        items.clear()
        eventSink = null;

        if (!idle) {
            ConfigNode.setToggled(!ConfigNode.isToggled());
        }
    }

    override fun paint(graphics: Graphics) {
        if (isBusy()) {
            return
        }

        painting?.onPaint(graphics)
    }

    override fun drawMouse(graphics: Graphics, x: Int, y: Int) {
        if (mousePainting != null) {
            mousePos.x = x;
            mousePos.y = y;

            mousePainting?.paintMouse(graphics, mousePos, clickPoint)
            return
        }

        ScriptRenderer.drawDefaultMouse(this, graphics, x, y);
    }

    override fun dispatchEvent(eventObject: AWTEvent): Boolean {
        if (eventOverride == null) {
            return false
        }
        var result : EventBlockingOverride.OVERRIDE_RETURN? = null


        if (eventObject is MouseEvent) {
            result = eventOverride?.overrideMouseEvent(eventObject);
        } else if (eventObject is KeyEvent) {
            result = eventOverride?.overrideKeyEvent(eventObject);
        } else {
            return false;
        }

        return result == EventBlockingOverride.OVERRIDE_RETURN.DISMISS;
    }

    override fun onStateChange(t: ActionKind) {
        if (t == Events.PAUSE) {
            if (script is Pausing) {
                script.onPause();
            }
            return
        }

        if (t == MouseEvents.RESUME) {
            if (script is Pausing) {
                script.onResume();
            }
            return
        }


        if (t == KeyEvents.BREAK_END) {
            if (script is Breaking) {
                script.onBreakEnd();
            }
            return
        }

        if (t is BreakState) {
            if (script is Breaking) {
                script.onBreakStart(t.breakDuration);
            }
            return
        }

        throw NoWhenBranchMatchedException()
    }

    override fun setItems(list: List<ScriptItem>) {
        items.clear()
        items.addAll(list)
    }

    private fun createFakeScript(): FakeScriptImpl {
        val firstBool: Ref.BooleanRef = Ref.BooleanRef()
        val secondBool: Ref.BooleanRef = Ref.BooleanRef()
        val thirdBool: Ref.BooleanRef = Ref.BooleanRef()

        return FakeScriptFactory(this, firstBool, secondBool, thirdBool);
    }

    @Composable
    override fun renderCompose() {
        ScriptRenderer.Overlay(this)
    }

    public companion object {
        private var busy = false
        public fun isBusy(): Boolean { return busy}
        public fun isIdle(): Boolean { return !busy}

        public fun setBusy(b: Boolean) {
            busy = b
        }

        public fun getItems(host: ScriptHost) : List<ScriptItem> {
            return host.items
        }

        public fun getEventSink(host: ScriptHost): ScriptEventSink? {
            return host.eventSink
        }

        // Decrypts an entry of the encoded string table once and caches the result.
        private fun decode(id: Int, seed: Int): String {
            val index = id xor 27198 and 0xffff
            if (encodedStrings[index] == null) return ""
            if (decodedStrings[index] == null) {
                val chars = encodedStrings[index]!!.toCharArray()
                val shift = SHIFTS[chars[0].code and 0xff]

                var evenKey = (seed and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }

                var oddKey = (seed and 0xffff ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }

                for (pos in chars.indices) {
                    val c = chars[pos]
                    if (pos % 2 == 0) {
                        chars[pos] = (c.code xor evenKey).toChar()
                        evenKey = evenKey shl 5 or (evenKey ushr 3) xor chars[pos].code and 0xff
                    } else {
                        chars[pos] = (c.code xor oddKey).toChar()
                        oddKey = oddKey shl 5 or (oddKey ushr 3) xor chars[pos].code and 0xff
                    }
                }
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }

        private var encodedStrings = arrayOfNulls<String>(10)
        private var decodedStrings = arrayOfNulls<String>(10)
        private val KEYS = intArrayOf(94, 80, 86, 60, 14, 43, 13)
        private val SHIFTS = intArrayOf(18, 126, 29, 243, 35, 165, 71, 14, 231, 133, 101, 228, 62, 192, 233, 253, 6, 195, 131, 154, 36, 22, 27, 93, 158, 148, 137, 251, 201, 185, 209, 160, 205, 98, 121, 30, 196, 41, 157, 73, 171, 13, 68, 252, 144, 213, 54, 42, 180, 140, 88, 56, 226, 87, 66, 255, 242, 120, 143, 43, 1, 186, 172, 153, 92, 199, 7, 246, 162, 184, 23, 80, 116, 2, 215, 108, 177, 151, 104, 40, 109, 139, 79, 249, 147, 12, 28, 207, 31, 224, 81, 128, 189, 102, 78, 105, 156, 69, 60, 247, 161, 187, 75, 21, 86, 26, 44, 63, 119, 122, 176, 48, 5, 190, 110, 188, 0, 239, 25, 179, 194, 11, 114, 191, 208, 222, 235, 245, 254, 145, 181, 211, 82, 221, 107, 64, 146, 100, 238, 58, 49, 118, 59, 149, 183, 236, 15, 39, 202, 163, 124, 138, 175, 237, 106, 65, 90, 53, 10, 198, 141, 218, 34, 46, 47, 51, 72, 85, 193, 173, 132, 164, 248, 178, 159, 17, 129, 83, 50, 9, 200, 244, 142, 111, 225, 3, 57, 168, 227, 167, 112, 234, 117, 33, 123, 61, 45, 20, 229, 174, 150, 67, 24, 70, 127, 170, 214, 217, 203, 135, 55, 220, 169, 130, 77, 19, 4, 223, 125, 212, 152, 216, 74, 182, 52, 134, 38, 94, 96, 97, 32, 250, 113, 206, 76, 115, 95, 204, 230, 219, 155, 16, 89, 99, 37, 197, 210, 240, 232, 103, 241, 8, 136, 166, 84, 91)

        // Builds the encoded string table from two length-prefixed chunk sequences.
        init {
            setBusy(false)
            val table = arrayOfNulls<String>(10)
            var count = 0
            var data = ""
            var dataLength = data.length
            var chunkLength = 9
            var pos = -1
            var key = 2
            var secondPart = false
            if (data.length > 0)
            while (true) {
                pos++
                val chars = data.substring(pos, pos + chunkLength).toCharArray()
                for (i in chars.indices) {
                    chars[i] = (chars[i].code xor (key xor KEYS[i % 7])).toChar()
                }
                table[count++] = String(chars).intern()
                pos += chunkLength
                if (pos < dataLength) {
                    chunkLength = data[pos].code
                    continue
                }
                if (secondPart) {
                    break
                }
                data = ""
                dataLength = data.length
                chunkLength = 3
                pos = -1
                key = 79
                secondPart = true
            }
            encodedStrings = table
        }
    }




}
