package org.lorvenor

import androidx.compose.runtime.Composable
import runtime.Frame
import java.awt.AWTEvent
import java.awt.Graphics
import java.awt.Point
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import kotlin.NoWhenBranchMatchedException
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

/**
 * Runs a script and routes painting, input events and state changes
 * to the optional interfaces the script implements.
 */
class ScriptSession(
    val script: Script,
    val host: OverlayHost,
    val scriptId: Int,
    val scriptName: String
) : OverlayApi {

    /**
     * The script's optional capabilities, or null when it does not implement them.
     * With the debug flag set the script is cast unconditionally.
     */
    private var painting: Painting? = if (!isLive() || script is Painting) script as Painting else null
    private var mousePainting: MousePainting? = if (!isLive() || script is MousePainting) script as MousePainting else null
    private var eventOverride: EventBlockingOverride? = if (!isLive() || script is EventBlockingOverride) script as EventBlockingOverride else null

    private var items = mutableListOf<EventHandler>()
    private var callback: Stopwatch? = null
    lateinit var overlayPanel: Event

    /**
     * Shared mutable mouse position, passed to the script's mouse painting.
     */
    val mousePosition = Point(0, 0)

    /**
     * Last click coordinates, initialized to (-1, -1).
     */
    val lastClick = Point(-1, -1)

    init {
        if (Frame.isActive()) {
            debugMode = !isLive()
        }
    }

    /**
     * Stores the panel and hands it to the host.
     */
    override fun attachPanel(panel: Event) {
        overlayPanel = panel
        host.setPanel(panel)
    }

    /**
     * Sets the stopwatch reference for this script instance.
     */
    fun setCallback(stopwatch: Stopwatch) {
        callback = stopwatch
    }

    /**
     * Runs the script through its lifecycle callbacks. Once the run ends, also by an exception,
     * the end callbacks are called and the script's references are released.
     */
    override fun startScript(arguments: String) {
        val debug = debugMode
        host.setPanel(overlayPanel)

        script.setFakeScript(createFakeScript())

        // Pass command-line arguments
        if (!debug && script is Arguments) {
            val args = HashMap<String, String?>()
            args[decodeString(624, -12171)] = arguments
            script.passArguments(args)
        }

        if (debug) {
            // The debug path skips the run and does not invoke the panel actions
            if (script is Arguments) {
                (script as PreEnding).onPreEnd()
            }
            overlayPanel.actions().endAction()
            overlayPanel.actions().closeAction()
            callback = null
            val scriptFrame = Frame.getFlag()
            Frame.setFlag(scriptFrame)
            return
        }

        if (script is Starting) {
            script.onStart()
        }
        try {
            script.run()
        } finally {
            if (script is PreEnding) {
                script.onPreEnd()
            }
            overlayPanel.actions().endAction()?.invoke()
            overlayPanel.actions().closeAction()?.invoke()
            if (script is Ending) {
                script.onEnd()
            }
            painting = null
            mousePainting = null
            eventOverride = null
            items.clear()
            callback = null
        }
    }

    /**
     * Delegates to the script's paint override.
     */
    override fun paintOverlay(graphics: Graphics) {
        if (!isLive()) return
        painting?.onPaint(graphics)
    }

    /**
     * Delegates to the script's mouse painting with the current position and last click.
     * Falls back to the renderer's default cursor drawing if the script doesn't implement MousePainting.
     */
    override fun paintMouseOverlay(graphics: Graphics, x: Int, y: Int) {
        val isLive = isLive()
        val mousePainting = mousePainting
        if (!isLive || mousePainting == null) {
            OverlayRenderer.paintDefaultMouse(this, graphics, x, y)
            return
        }
        mousePosition.x = x
        mousePosition.y = y
        mousePainting.paintMouse(graphics, mousePosition, lastClick)
    }

    /**
     * Delegates to the script's event override. Returns true when the event is to be dismissed.
     */
    override fun handleEvent(event: AWTEvent): Boolean {
        val isLive = isLive()
        if (isLive && eventOverride == null) return false
        if (!isLive) return event is MouseEvent

        when (event) {
            is MouseEvent -> {
                val result = eventOverride?.overrideMouseEvent(event)
                return result == EventBlockingOverride.OVERRIDE_RETURN.DISMISS
            }

            is KeyEvent -> {
                val result = eventOverride?.overrideKeyEvent(event)
                return result == EventBlockingOverride.OVERRIDE_RETURN.DISMISS
            }
        }
        return false
    }

    /**
     * Dispatches state changes to the script's Pausing and Breaking callbacks.
     * An unknown event kind throws NoWhenBranchMatchedException.
     */
    override fun handleStateChange(e: ScriptEvent) {
        val debug = debugMode
        if (debug) {
            if (e != PauseSignal) return
            (script as Breaking).onBreakStart((e as LongHolder).value())
            throw NoWhenBranchMatchedException()
        }
        when {
            e == PauseSignal -> {
                if (script is Pausing) {
                    script.onPause()
                }
            }

            e == Sentinel -> {
                if (script is Pausing) {
                    script.onResume()
                }
            }

            e == Placeholder -> {
                if (script is Breaking) {
                    script.onBreakEnd()
                }
            }

            e is LongHolder -> {
                if (script is Breaking) {
                    script.onBreakStart(e.value())
                }
            }

            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Stores the item list for usage panels. Clears and replaces any previous items.
     */
    override fun setItems(items: List<EventHandler>) {
        this.items.clear()
        this.items.addAll(items)
    }

    /**
     * Creates the FakeScriptImpl bridge handed to the script.
     */
    private fun createFakeScript(): FakeScriptImpl {
        val currentUp = Ref.BooleanRef()
        val gamesFixed = Ref.BooleanRef()
        val alive = Ref.BooleanRef()
        return FakeScriptBridge(this, currentUp, gamesFixed, alive)
    }

    /**
     * Renders the host-visible overlay UI.
     */
    @Composable
    override fun renderContent() {
        OverlayRenderer.Content(this)
    }

    companion object {
        @JvmField
        val STRING_SLOTS: Int = 8

        /** Debug flag; cleared when the class is loaded. */
        var debugMode: Boolean = false

        private lateinit var stringTable: Array<String?>
        private val decodedStrings = arrayOfNulls<String>(STRING_SLOTS + 2)

        /** Exposes the item list of the given instance. */
        fun getItems(box: ScriptSession): MutableList<EventHandler> {
            return box.items
        }

        /** Exposes the stopwatch callback of the given instance. */
        fun getCallback(box: ScriptSession): Stopwatch? {
            return box.callback
        }

        /** True unless the debug flag is set. */
        fun isLive(): Boolean {
            return !debugMode
        }

        private fun decodeString(index: Int, key: Int): String {
            val slot = (index xor 0x277) and 0x0000FFFF
            if (stringTable[slot] == null) return ""
            if (decodedStrings[slot] == null) {
                val bytes = stringTable[slot]!!.toCharArray()
                // The first char selects the base subtracted from both key bytes
                val ctrl = bytes[0].code and 0xFF
                val baseLo = when (ctrl) {
                    0 -> 53; 1 -> 238; 2 -> 48; 3 -> 22; 4 -> 240
                    5 -> 36; 6 -> 217; 7 -> 177; 8 -> 144; 9 -> 179
                    10 -> 205; 11 -> 123; 12 -> 211; 13 -> 117; 14 -> 77
                    15 -> 148; 16 -> 121; 17 -> 204; 18 -> 251; 19 -> 214
                    20 -> 19; 21 -> 171; 22 -> 206; 23 -> 185; 24 -> 209
                    25 -> 56; 26 -> 112; 27 -> 26; 28 -> 37; 29 -> 227
                    30 -> 203; 31 -> 191; 32 -> 243; 33 -> 184; 34 -> 115
                    35 -> 23; 36 -> 231; 37 -> 83; 38 -> 154; 39 -> 224
                    40 -> 186; 41 -> 90; 42 -> 3; 43 -> 21; 44 -> 118
                    45 -> 67; 46 -> 201; 47 -> 84; 48 -> 25; 49 -> 1
                    50 -> 210; 51 -> 27; 52 -> 193; 53 -> 157; 54 -> 215
                    55 -> 130; 56 -> 188; 57 -> 55; 58 -> 57; 59 -> 30
                    60 -> 245; 61 -> 150; 62 -> 164; 63 -> 152; 64 -> 234
                    65 -> 181; 66 -> 44; 67 -> 137; 68 -> 110; 69 -> 60
                    70 -> 102; 71 -> 225; 72 -> 254; 73 -> 182; 74 -> 33
                    75 -> 7; 76 -> 11; 77 -> 73; 78 -> 126; 79 -> 168
                    80 -> 20; 81 -> 235; 82 -> 176; 83 -> 4; 84 -> 29
                    85 -> 75; 86 -> 124; 87 -> 239; 88 -> 219; 89 -> 72
                    90 -> 113; 91 -> 199; 92 -> 59; 93 -> 169; 94 -> 207
                    95 -> 156; 96 -> 142; 97 -> 145; 98 -> 253; 99 -> 119
                    100 -> 229; 101 -> 196; 102 -> 43; 103 -> 108; 104 -> 100
                    105 -> 167; 106 -> 190; 107 -> 146; 108 -> 159; 109 -> 45
                    110 -> 24; 111 -> 139; 112 -> 252; 113 -> 38; 114 -> 93
                    115 -> 249; 116 -> 232; 117 -> 71; 118 -> 135; 119 -> 32
                    120 -> 220; 121 -> 132; 122 -> 31; 123 -> 74; 124 -> 233
                    125 -> 111; 126 -> 200; 127 -> 134; 128 -> 241; 129 -> 58
                    130 -> 16; 131 -> 149; 132 -> 17; 133 -> 91; 134 -> 198
                    135 -> 89; 136 -> 10; 137 -> 114; 138 -> 9; 139 -> 40
                    140 -> 133; 141 -> 61; 142 -> 12; 143 -> 131; 144 -> 246
                    145 -> 105; 146 -> 52; 147 -> 143; 148 -> 39; 149 -> 8
                    150 -> 178; 151 -> 103; 152 -> 2; 153 -> 138; 154 -> 15
                    155 -> 125; 156 -> 173; 157 -> 226; 158 -> 236; 159 -> 247
                    160 -> 192; 161 -> 120; 162 -> 218; 163 -> 153; 164 -> 221
                    165 -> 175; 166 -> 69; 167 -> 42; 168 -> 63; 169 -> 162
                    170 -> 255; 171 -> 109; 172 -> 212; 173 -> 228; 174 -> 136
                    175 -> 187; 176 -> 104; 177 -> 18; 178 -> 13; 179 -> 14
                    180 -> 62; 181 -> 87; 182 -> 122; 183 -> 5; 184 -> 163
                    185 -> 213; 186 -> 85; 187 -> 46; 188 -> 98; 189 -> 237
                    190 -> 202; 191 -> 47; 192 -> 183; 193 -> 216; 194 -> 230
                    195 -> 99; 196 -> 0; 197 -> 107; 198 -> 101; 199 -> 194
                    200 -> 54; 201 -> 81; 202 -> 96; 203 -> 189; 204 -> 161
                    205 -> 92; 206 -> 34; 207 -> 35; 208 -> 95; 209 -> 165
                    210 -> 127; 211 -> 250; 212 -> 106; 213 -> 166; 214 -> 140
                    215 -> 180; 216 -> 97; 217 -> 80; 218 -> 41; 219 -> 170
                    220 -> 28; 221 -> 160; 222 -> 129; 223 -> 208; 224 -> 222
                    225 -> 49; 226 -> 244; 227 -> 51; 228 -> 197; 229 -> 172
                    230 -> 76; 231 -> 141; 232 -> 86; 233 -> 116; 234 -> 88
                    235 -> 147; 236 -> 64; 237 -> 78; 238 -> 82; 239 -> 50
                    240 -> 68; 241 -> 223; 242 -> 65; 243 -> 248; 244 -> 174
                    245 -> 66; 246 -> 158; 247 -> 128; 248 -> 70; 249 -> 195
                    250 -> 151; 251 -> 242; 252 -> 94; 253 -> 155; 254 -> 6
                    else -> 79
                }
                var keyIdx = (key and 0xFF) - baseLo
                if (keyIdx < 0) keyIdx += 256
                val baseHi = ((key and 0xFFFF) ushr 8) - baseLo
                var keyIdx2 = baseHi
                if (keyIdx2 < 0) keyIdx2 += 256
                // Two alternating XOR keys with Java bit rotation
                for (i in bytes.indices) {
                    if (i % 2 == 0) {
                        bytes[i] = (bytes[i].code xor keyIdx).toChar()
                        keyIdx = ((keyIdx shl 5) or (keyIdx ushr 3)) xor bytes[i].code
                        keyIdx = keyIdx and 255
                    } else {
                        bytes[i] = (bytes[i].code xor keyIdx2).toChar()
                        keyIdx2 = ((keyIdx2 shl 5) or (keyIdx2 ushr 3)) xor bytes[i].code
                        keyIdx2 = keyIdx2 and 255
                    }
                }
                decodedStrings[slot] = String(bytes).intern()
            }
            return decodedStrings[slot]!!
        }

        init {
            debugMode = false
            var stringIdx = 0
            val strings = arrayOfNulls<String>(STRING_SLOTS + 2)
            var cs = ""
            var length = cs.length
            var chunk = 9
            var prev = -1
            var mask = 107
            var secondTable = false
            if (cs.length > 0)
            while (true) {
                prev++
                val section = cs.substring(prev, prev + chunk).toCharArray()
                var charIdx = 0
                // Each chunk is XORed with the table mask and a seven-step key
                do {
                    val offset = mask xor when (charIdx % 7) {
                        0 -> 122; 1 -> 15; 2 -> 103; 3 -> 37; 4 -> 113; 5 -> 127
                        else -> 110
                    }
                    section[charIdx] = (section[charIdx].code xor offset).toChar()
                    charIdx++
                } while (charIdx < section.size)
                // Store and move to next chunk
                strings[stringIdx++] = String(section).intern()
                prev += chunk
                if (prev < length) {
                    chunk = cs[prev].code
                    continue
                }
                if (secondTable) break
                // Continue with the second encoded table
                cs = ""
                length = cs.length
                chunk = 3
                prev = -1
                mask = 114
                secondTable = true
            }
            stringTable = strings
        }
    }
}
