/*
 * Runs a loaded script for the host and forwards host events to the callbacks held in the current
 * ScriptState. setState must come before runScript or onScriptEvent, since both read the
 * late-initialised state. runScript rebinds that state, lets the script fill a fresh ScriptConfig,
 * may switch off a toggle overlay, then executes and always fires the exit and cleanup callbacks.
 * A companion builds a small string table at class load, and decodeString turns its entries into
 * cached strings on demand.
 */
package org.lorvenor

import java.awt.AWTEvent
import org.lorvenor.script.sdk.script.ScriptConfig
import org.lorvenor.script.sdk.script.LorvenorScript

/**
 * Coordinates the execution lifecycle of a [LorvenorScript].
 * 
 * Handles state binding, callback invocation, and overlay management.
 */
internal class SdkScriptRunner(
    private val script: LorvenorScript,
    private val bridge: ScriptBridge
) : ScriptHostApi {

    /**
     * Reading this before setState throws UninitializedPropertyAccessException.
     */
    private lateinit var state: ScriptState
    private val overlays = mutableListOf<Dispatcher>()

    /**
     * Sets the active script state.
     */
    override fun setState(state: ScriptState) {
        this.state = state
        bridge.bindState(state)
    }

    /**
     * Runs the loaded script, then invokes the exit and cleanup callbacks.
     */
    override fun runScript(sessionId: String) {
        // Binds again right before running, so the bridge holds this runner's state when the
        // script executes.
        bridge.bindState(state)

        // Without the randoms/login handler, write a console message and switch off the toggle overlay
        val config = ScriptConfig()
        // Only an explicit false in the flag below takes the branch; any other value leaves the
        // overlays alone.
        script.configure(config)
        if (config.isRandomsAndLoginHandlerEnabled == false) {
            // The message comes from table slot 5, since 31335 xor 31330 = 5.
            state.console.write(decodeString(31335, -81))
            // Only the first ToggleOverlay is changed; if none is registered, or isEnabled is
            // null, nothing happens.
            val toggleOverlay = overlays.find { it is ToggleOverlay } as? ToggleOverlay
            toggleOverlay?.isEnabled?.set(false)
        }

        // The finally block fires onExit and then onCleanup even when execute throws, and the
        // exception still propagates afterwards.
        try {
            script.execute(sessionId)
        } finally {
            state.callbacks.onExit?.invoke()
            state.callbacks.onCleanup?.invoke()
        }
    }

    /**
     * Ignores AWT events; always returns false.
     */
    override fun onAwtEvent(event: AWTEvent): Boolean {
        return false
    }

    /**
     * Dispatches a host-level script event to internal callbacks.
     */
    override fun onScriptEvent(event: ScriptEvent) {
        // START, PAUSE and RESUME are matched by equality and MESSAGE by type, so its text can be
        // passed on; other events, and callbacks left null, are ignored.
        when (event) {
            ScriptEvents.START -> state.callbacks.onStart?.invoke()
            ScriptEvents.PAUSE -> state.callbacks.onPause?.invoke()
            ScriptEvents.RESUME -> state.callbacks.onStop?.invoke()
            is ScriptEvents.MESSAGE -> state.callbacks.onMessage?.invoke(event.text)
            else -> {}
        }
    }

    /**
     * Replaces the current set of registered overlay renderers.
     */
    override fun setOverlays(overlays: List<Dispatcher>) {
        // Clearing first makes this a replacement, and copying the elements keeps later changes to
        // the caller's list out of this runner.
        this.overlays.clear()
        this.overlays.addAll(overlays)
    }

    companion object {
        private val encryptedStrings: Array<String?>
        /**
         * Per-index cache of results, sized like the table, so every index must lie in 0..6.
         */
        private val decodedStrings = arrayOfNulls<String>(7)

        const val SLOT_COUNT: Int = 8

        /**
         * Decodes an entry of the encrypted string table and caches the result.
         */
        private fun decodeString(n: Int, s: Int): String {
            // XOR with a fixed constant, masked to 16 bits, turns n into the table index.
            val idx = (n xor 31330) and 65535
            if (encryptedStrings[idx] == null) return ""
            val cached = decodedStrings[idx]
            if (cached != null) return cached
            val tmp = encryptedStrings[idx]!!.toCharArray()
            // The low byte of the stored first character selects keyA through a fixed lookup; 255
            // falls to the else branch.
            val keyA = when (tmp[0].code and 255) {
			0 -> 235
			1 -> 117
			2 -> 30
			3 -> 230
			4 -> 43
			5 -> 26
			6 -> 159
			7 -> 38
			8 -> 197
			9 -> 59
			10 -> 165
			11 -> 99
			12 -> 1
			13 -> 125
			14 -> 84
			15 -> 49
			16 -> 183
			17 -> 205
			18 -> 182
			19 -> 132
			20 -> 195
			21 -> 221
			22 -> 241
			23 -> 41
			24 -> 215
			25 -> 189
			26 -> 79
			27 -> 224
			28 -> 199
			29 -> 50
			30 -> 46
			31 -> 245
			32 -> 248
			33 -> 155
			34 -> 173
			35 -> 209
			36 -> 171
			37 -> 194
			38 -> 63
			39 -> 69
			40 -> 61
			41 -> 83
			42 -> 20
			43 -> 45
			44 -> 204
			45 -> 149
			46 -> 176
			47 -> 57
			48 -> 8
			49 -> 238
			50 -> 119
			51 -> 42
			52 -> 178
			53 -> 98
			54 -> 87
			55 -> 102
			56 -> 190
			57 -> 152
			58 -> 156
			59 -> 206
			60 -> 31
			61 -> 163
			62 -> 139
			63 -> 111
			64 -> 216
			65 -> 101
			66 -> 90
			67 -> 62
			68 -> 6
			69 -> 185
			70 -> 157
			71 -> 249
			72 -> 217
			73 -> 54
			74 -> 12
			75 -> 48
			76 -> 105
			77 -> 27
			78 -> 91
			79 -> 35
			80 -> 7
			81 -> 131
			82 -> 9
			83 -> 115
			84 -> 213
			85 -> 202
			86 -> 16
			87 -> 181
			88 -> 100
			89 -> 133
			90 -> 225
			91 -> 36
			92 -> 109
			93 -> 0
			94 -> 192
			95 -> 85
			96 -> 177
			97 -> 29
			98 -> 135
			99 -> 129
			100 -> 247
			101 -> 179
			102 -> 246
			103 -> 137
			104 -> 71
			105 -> 207
			106 -> 64
			107 -> 151
			108 -> 232
			109 -> 222
			110 -> 134
			111 -> 227
			112 -> 121
			113 -> 107
			114 -> 2
			115 -> 166
			116 -> 88
			117 -> 112
			118 -> 120
			119 -> 175
			120 -> 146
			121 -> 92
			122 -> 44
			123 -> 253
			124 -> 52
			125 -> 212
			126 -> 39
			127 -> 200
			128 -> 168
			129 -> 187
			130 -> 145
			131 -> 10
			132 -> 170
			133 -> 154
			134 -> 172
			135 -> 77
			136 -> 96
			137 -> 5
			138 -> 33
			139 -> 78
			140 -> 219
			141 -> 229
			142 -> 184
			143 -> 210
			144 -> 53
			145 -> 17
			146 -> 65
			147 -> 240
			148 -> 136
			149 -> 97
			150 -> 130
			151 -> 37
			152 -> 118
			153 -> 228
			154 -> 186
			155 -> 80
			156 -> 188
			157 -> 124
			158 -> 142
			159 -> 254
			160 -> 162
			161 -> 144
			162 -> 167
			163 -> 191
			164 -> 55
			165 -> 106
			166 -> 104
			167 -> 81
			168 -> 243
			169 -> 150
			170 -> 140
			171 -> 169
			172 -> 126
			173 -> 25
			174 -> 141
			175 -> 160
			176 -> 237
			177 -> 47
			178 -> 252
			179 -> 21
			180 -> 234
			181 -> 113
			182 -> 76
			183 -> 22
			184 -> 4
			185 -> 24
			186 -> 174
			187 -> 220
			188 -> 23
			189 -> 201
			190 -> 138
			191 -> 116
			192 -> 123
			193 -> 67
			194 -> 122
			195 -> 114
			196 -> 214
			197 -> 203
			198 -> 73
			199 -> 236
			200 -> 147
			201 -> 127
			202 -> 93
			203 -> 242
			204 -> 72
			205 -> 196
			206 -> 148
			207 -> 28
			208 -> 75
			209 -> 251
			210 -> 250
			211 -> 244
			212 -> 56
			213 -> 70
			214 -> 158
			215 -> 89
			216 -> 108
			217 -> 14
			218 -> 143
			219 -> 19
			220 -> 208
			221 -> 239
			222 -> 18
			223 -> 110
			224 -> 66
			225 -> 74
			226 -> 60
			227 -> 34
			228 -> 95
			229 -> 51
			230 -> 198
			231 -> 11
			232 -> 218
			233 -> 86
			234 -> 15
			235 -> 211
			236 -> 3
			237 -> 58
			238 -> 226
			239 -> 223
			240 -> 82
			241 -> 13
			242 -> 193
			243 -> 161
			244 -> 164
			245 -> 153
			246 -> 40
			247 -> 94
			248 -> 68
			249 -> 233
			250 -> 32
			251 -> 255
			252 -> 128
			253 -> 231
			254 -> 103
			else -> 180
		}
            // The low byte of s seeds the even-position key and the next byte the odd-position
            // key, each minus keyA and wrapped into 0..255; with s = -81 those bytes are 175 and
            // 255.
            var evenLaneKey = (s and 255) - keyA
            if (evenLaneKey < 0) evenLaneKey += 256
            var oddLaneKey = ((s and 65535) ushr 8) - keyA
            if (oddLaneKey < 0) oddLaneKey += 256
            // Each character, the first included, is XORed with its lane's key, and that key then
            // becomes the rotated old key XORed with the new character, kept to 8 bits, so each
            // result depends on all earlier ones in its lane.
            for (i in tmp.indices) {
                val even = (i % 2) == 0
                val lane = if (even) evenLaneKey else oddLaneKey
                tmp[i] = (tmp[i].code xor lane).toChar()
                val rotatedKey = (lane shl 5) or (lane ushr 3)
                val res = (rotatedKey xor tmp[i].code) and 255
                if (even) evenLaneKey = res else oddLaneKey = res
            }
            // Interning shares one instance per distinct text, and caching it makes later calls
            // for this index return at once.
            val out = String(tmp).intern()
            decodedStrings[idx] = out
            return out
        }

        init {
            // Two blobs of length-prefixed segments, each segment unmasked with the blob's key
            val decoded = arrayOfNulls<String>(7)
            var count = 0
            var blob = ""
            var blobLength = blob.length
            // Each blob's first segment has a preset length (7 here, 37 for the second blob);
            // every later segment is preceded by one character giving its length.
            var segmentLength = 7
            var pos = -1
            var blobKey = 102
            var secondBlob = false
            // The whole loop runs only when the first blob has content.
            if (blob.length > 0)
            while (true) {
                // Steps over the length character, or from -1 to 0 at the start of a blob.
                pos++
                val chars = blob.substring(pos, pos + segmentLength).toCharArray()
                for (j in chars.indices) {
                    // The mask repeats every seven characters and is combined with the blob's key
                    // before the XOR.
                    val mask = when (j % 7) {
                        0 -> 73
                        1 -> 100
                        2 -> 87
                        3 -> 78
                        4 -> 96
                        5 -> 9
                        else -> 17
                    }
                    chars[j] = (chars[j].code xor (blobKey xor mask)).toChar()
                }
                decoded[count++] = String(chars).intern()
                pos += segmentLength
                // A character left at pos gives the next segment's length; the pos++ at the loop
                // top then skips it.
                if (pos < blobLength) {
                    segmentLength = blob[pos].code
                    continue
                }
                // After the second blob the loop stops; otherwise the state resets to read the
                // second blob with its own key and first length.
                if (secondBlob) break
                blob = ""
                blobLength = blob.length
                segmentLength = 37
                pos = -1
                blobKey = 78
                secondBlob = true
            }
            // Slots never filled stay null, which decodeString reports as an empty string.
            encryptedStrings = decoded
        }
    }
}
