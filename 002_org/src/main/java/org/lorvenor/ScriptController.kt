/*
 * Runs one script inside a client context and ties its lifecycle to the context's hooks.
 * setContext stores the context and hands it to the bridge; runScript then reattaches it, builds a
 * fresh ScriptConfig, may stop the first PausableTask, and executes the script. It finishes with
 * the before-run and after-run hooks, whether execution returns or throws. onEvent maps incoming
 * events to the matching optional hook, and the companion supplies lazily built, cached status
 * strings.
 */
package org.lorvenor

import org.lorvenor.script.sdk.script.ScriptConfig
import org.lorvenor.script.sdk.script.LorvenorScript
import java.awt.AWTEvent

/**
 * Both constructor dependencies are fixed for the controller's lifetime, and setContext must run
 * before runScript or onEvent, because both read the lateinit context.
 */
class ScriptController(
    private val script: LorvenorScript,
    private val stateController: ScriptBridge
) : OverlayHandler {

    /**
     * Reading this before setContext has assigned it throws UninitializedPropertyAccessException.
     */
    private lateinit var context: ClientContext
    /**
     * Owned copy of the items given to setItems; runScript only looks for the first PausableTask
     * in it.
     */
    private val items = mutableListOf<ScriptItem>()

    companion object {
        private val encodedStrings = buildEncodedStrings()
        // Per-slot cache filled by decodeString, so each slot is computed at most once and later
        // calls return the same interned instance.
        private val decodedStrings = arrayOfNulls<String>(7)

        // Cycles through seven values by n mod 7; unpackGroup calls it with the in-segment index
        // j, which is never negative.
        private fun keyAt(n: Int): Int = when (n % 7) {
            0 -> 48; 1 -> 58; 2 -> 113; 3 -> 1
            4 -> 18; 5 -> 99; else -> 27
        }

        private fun decodeString(id: Int, key: Int): String {
            // Maps an id to an array slot; the result must fall in 0..6 or the array access
            // throws. For example, -11078 xor -11079 equals 11078 xor 11077, which is 3.
            val slot = (id xor -11079) and 0xffff
            if (encodedStrings[slot] == null) return ""
            if (decodedStrings[slot] == null) {
                val chars = encodedStrings[slot]!!.toCharArray()
                // The low byte of the first character selects a base value from this table, and
                // that base offsets both masks below.
                val base = when (chars[0].code and 0xff) {
                    0 -> 232; 1 -> 212; 2 -> 134; 3 -> 132; 4 -> 76
                    5 -> 146; 6 -> 192; 7 -> 250; 8 -> 49; 9 -> 13
                    10 -> 19; 11 -> 196; 12 -> 73; 13 -> 65; 14 -> 115
                    15 -> 255; 16 -> 59; 17 -> 173; 18 -> 224; 19 -> 33
                    20 -> 63; 21 -> 122; 22 -> 9; 23 -> 81; 24 -> 120
                    25 -> 58; 26 -> 244; 27 -> 71; 28 -> 151; 29 -> 69
                    30 -> 87; 31 -> 84; 32 -> 43; 33 -> 229; 34 -> 96
                    35 -> 242; 36 -> 126; 37 -> 164; 38 -> 110; 39 -> 75
                    40 -> 226; 41 -> 170; 42 -> 230; 43 -> 20; 44 -> 215
                    45 -> 177; 46 -> 55; 47 -> 109; 48 -> 44; 49 -> 141
                    50 -> 136; 51 -> 103; 52 -> 91; 53 -> 54; 54 -> 200
                    55 -> 47; 56 -> 93; 57 -> 172; 58 -> 208; 59 -> 116
                    60 -> 29; 61 -> 245; 62 -> 97; 63 -> 94; 64 -> 18
                    65 -> 60; 66 -> 35; 67 -> 180; 68 -> 160; 69 -> 162
                    70 -> 163; 71 -> 198; 72 -> 56; 73 -> 101; 74 -> 138
                    75 -> 83; 76 -> 112; 77 -> 194; 78 -> 142; 79 -> 189
                    80 -> 219; 81 -> 12; 82 -> 155; 83 -> 16; 84 -> 98
                    85 -> 227; 86 -> 129; 87 -> 31; 88 -> 124; 89 -> 15
                    90 -> 25; 91 -> 114; 92 -> 236; 93 -> 165; 94 -> 225
                    95 -> 70; 96 -> 246; 97 -> 27; 98 -> 193; 99 -> 145
                    100 -> 143; 101 -> 183; 102 -> 166; 103 -> 186; 104 -> 50
                    105 -> 133; 106 -> 34; 107 -> 210; 108 -> 111; 109 -> 218
                    110 -> 140; 111 -> 240; 112 -> 78; 113 -> 23; 114 -> 72
                    115 -> 39; 116 -> 249; 117 -> 190; 118 -> 233; 119 -> 95
                    120 -> 22; 121 -> 157; 122 -> 179; 123 -> 89; 124 -> 26
                    125 -> 48; 126 -> 148; 127 -> 85; 128 -> 181; 129 -> 202
                    130 -> 61; 131 -> 106; 132 -> 159; 133 -> 113; 134 -> 171
                    135 -> 223; 136 -> 4; 137 -> 220; 138 -> 57; 139 -> 239
                    140 -> 253; 141 -> 158; 142 -> 167; 143 -> 254; 144 -> 252
                    145 -> 144; 146 -> 248; 147 -> 117; 148 -> 3; 149 -> 118
                    150 -> 40; 151 -> 102; 152 -> 88; 153 -> 201; 154 -> 68
                    155 -> 216; 156 -> 150; 157 -> 38; 158 -> 128; 159 -> 90
                    160 -> 21; 161 -> 153; 162 -> 99; 163 -> 77; 164 -> 107
                    165 -> 175; 166 -> 37; 167 -> 30; 168 -> 5; 169 -> 147
                    170 -> 168; 171 -> 45; 172 -> 130; 173 -> 161; 174 -> 2
                    175 -> 243; 176 -> 205; 177 -> 105; 178 -> 247; 179 -> 203
                    180 -> 137; 181 -> 185; 182 -> 187; 183 -> 79; 184 -> 62
                    185 -> 64; 186 -> 119; 187 -> 197; 188 -> 154; 189 -> 237
                    190 -> 204; 191 -> 234; 192 -> 195; 193 -> 211; 194 -> 221
                    195 -> 139; 196 -> 199; 197 -> 184; 198 -> 238; 199 -> 127
                    200 -> 228; 201 -> 1; 202 -> 32; 203 -> 51; 204 -> 92
                    205 -> 42; 206 -> 121; 207 -> 209; 208 -> 11; 209 -> 231
                    210 -> 213; 211 -> 188; 212 -> 131; 213 -> 100; 214 -> 36
                    215 -> 149; 216 -> 214; 217 -> 241; 218 -> 7; 219 -> 206
                    220 -> 156; 221 -> 135; 222 -> 28; 223 -> 80; 224 -> 176
                    225 -> 53; 226 -> 251; 227 -> 125; 228 -> 52; 229 -> 74
                    230 -> 6; 231 -> 8; 232 -> 108; 233 -> 182; 234 -> 217
                    235 -> 152; 236 -> 207; 237 -> 169; 238 -> 191; 239 -> 10
                    240 -> 222; 241 -> 174; 242 -> 82; 243 -> 46; 244 -> 17
                    245 -> 235; 246 -> 14; 247 -> 66; 248 -> 0; 249 -> 178
                    250 -> 67; 251 -> 41; 252 -> 123; 253 -> 24; 254 -> 104
                    else -> 86
                }
                // Each mask is a key byte minus base, wrapped into 0..255; for key 7229 (0x1C3D),
                // the even mask starts from 61 and the odd mask from 28.
                var evenMask = (key and 0xff) - base
                if (evenMask < 0) evenMask += 256
                var oddMask = (key and 0xffff).ushr(8) - base
                if (oddMask < 0) oddMask += 256
                // Even and odd positions use separate masks. After each character, its mask is
                // rotated right by 3 within 8 bits and xored with the character just produced, so
                // characters must be processed strictly in order.
                for (pos in chars.indices) {
                    val parity = pos % 2
                    val c = chars[pos]
                    if (parity == 0) {
                        chars[pos] = (c.code xor evenMask).toChar()
                        evenMask = ((evenMask ushr 3) or (evenMask shl 5)) xor chars[pos].code and 0xff
                    } else {
                        chars[pos] = (c.code xor oddMask).toChar()
                        oddMask = ((oddMask ushr 3) or (oddMask shl 5)) xor chars[pos].code and 0xff
                    }
                }
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }

        // The second group starts writing at the index returned by the first, so the groups fill
        // the array back to back.
        private fun buildEncodedStrings(): Array<String?> {
            val encoded = arrayOfNulls<String>(7)
            var index = 0
            index = unpackGroup("", 3, 33, encoded, index)
            unpackGroup("", 4, 22, encoded, index)
            return encoded
        }

        // Splits a packed group of length-prefixed segments and unmasks each character.
        private fun unpackGroup(packed: String, firstLength: Int, mask: Int, out: Array<String?>, start: Int): Int {
            var index = start
            var length = firstLength
            var pos = 0
            if (packed.length > 0)
            while (true) {
                // Throws if a length prefix runs past the end of the packed text, and the do-while
                // needs a length of at least 1.
                val chars = packed.substring(pos, pos + length).toCharArray()
                var j = 0
                do {
                    chars[j] = (chars[j].code xor (mask xor keyAt(j))).toChar()
                    j++
                } while (j < chars.size)
                out[index++] = String(chars).intern()
                pos += length
                if (pos >= packed.length) break
                length = packed[pos].code
                pos++
            }
            return index
        }
    }

    override fun setContext(clientContext: ClientContext) {
        context = clientContext
        // The bridge receives the same context that this controller stores.
        stateController.attachContext(clientContext)
    }

    private fun finishRun() {
        // Both hooks are optional and always run in this order, after the script has ended.
        context.hooks.beforeRun?.invoke()
        context.hooks.afterRun?.invoke()
    }

    override fun runScript(args: String) {
        // The context is reattached on every run, not only in setContext.
        stateController.attachContext(context)

        // A new config per run, so settings from a previous configure call never carry over.
        val config = ScriptConfig()
        script.configure(config)

        // When this option is off, a status message is shown and only the first PausableTask found
        // has its running flag cleared.
        if (!config.isRandomsAndLoginHandlerEnabled()) {
            context.statusBar.setMessage(decodeString(-11078, 7229))
            items.firstOrNull { it is PausableTask }?.let { task ->
                (task as PausableTask).running.set(false)
            }
        }

        // finishRun runs exactly once on either path, and the original throwable is rethrown
        // afterwards; if finishRun itself throws in the catch, that exception replaces it.
        try {
            script.execute(args)
        } catch (e: Throwable) {
            finishRun()
            throw e
        }
        finishRun()
    }

    /**
     * AWT events are never consumed here.
     */
    override fun handleAwtEvent(e: AWTEvent): Boolean = false

    override fun onEvent(event: ActionKind) {
        // The first three cases compare the event by equality with fixed instances, BreakState
        // passes its duration, and any other event is ignored.
        when (event) {
            EventType.PAUSE -> context.hooks.onStart?.invoke()
            Sentinel.instance -> context.hooks.onStop?.invoke()
            Placeholder.instance -> context.hooks.onPause?.invoke()
            is BreakState -> context.hooks.onBreak?.invoke(event.getDuration())
            else -> {}
        }
    }

    /**
     * Replaces the contents rather than the reference, so later changes to the caller's list are
     * not seen.
     */
    override fun setItems(list: List<ScriptItem>) {
        items.clear()
        items.addAll(list)
    }
}
