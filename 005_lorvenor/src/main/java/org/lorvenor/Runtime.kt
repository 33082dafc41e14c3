package org.lorvenor

import club.minnced.discord.webhook.WebhookClientBuilder
import club.minnced.discord.webhook.send.WebhookMessageBuilder
import java.awt.AWTEvent
import java.awt.Graphics
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.net.ProxySelector
import okhttp3.OkHttpClient

@Suppress("WeakerAccess")
class Runtime(
    val host: Host,
    val inputController: InputController,
    val actionHandler: ActionHandler,
    val shutdownHandler: ShutdownHandler,
    val profileSource: FlowOwner,
    val coded: Coded?,
    override val logger: Logger,
    val onShutdown: () -> Unit = {}
) : ClientContext {

    val webhookConfig = WebhookConfig()

    val downloader = host.downloader()
    val httpClient = OkHttpClient()

    var portMapper: (host: String, port: Int) -> Int = { _, port -> port }

    var formatter: (re: String, ft: Int, port: String) -> String = { re, _, _ -> re }

    var accountsProvider: () -> List<Account> = { emptyList() }

    var pendingAccounts: () -> List<Account> = { emptyList() }

    var responseMapper: (s: Account, re: String) -> AccountResponse = { _, _ -> throw UnsupportedOperationException() }

    var cursorControl: CursorControl? = null

    var iconRegistry: IconRegistry? = null

    val scheduler: InputScheduler = InputScheduler(inputController, this)
    override fun getInput(): InputController = scheduler

    val properties = mutableMapOf<String, Any>()

    var state = RuntimeState.DEFAULT

    /**
     * Supplies a byte array of an image to attach to webhook exception reports
     */
    var screenshotSupplier: (() -> ByteArray)? = null

    val workers = ClientState(this)

    val overlay = Overlay(this)

    val renderer = Renderer(this)
    val menu = MenuHandler(this)

    val widgetQuery = WidgetQuery(this)
    private val widgetState = ClientWidgetState()
    override fun getClientInfo(): ClientWidgetState = widgetState

    val serializer = Serializers.create()

    val eventQueue = EventQueue(this)

    val support = RuntimeSupport(this)

    val timer = TaskTimer(this)

    val loader = RuntimeScriptLoader(this)

    val proxyPool = ProxyPool(this)

    val sampler = Sampler(this)
    val verifier = SlotStore(this)
    val keyStore = KeyStore(this)
    val tracker = Tracker(downloader, this, coded)
    val keyboard = Keyboard(this)

    val clipboard = ClipboardHandler(this)

    val pollTask = PollTask(this)

    val reporter = Reporter(this, pollTask)

    val inventory = Inventory(this)

    val mouseInput = MouseInput(this)

    val sceneManager = SceneManager(scheduler, this)

    val fontLoader = FontLoader(this)

    val screenRecorder = ScreenRecorder(this)
    val cursor = CursorHandler(this)
    val chatLog = ChatLog(this)

    override val callbacks = Callbacks()

    var paintHook: ((canvasBuffer: Graphics) -> Unit)? = null
    var bufferedPaintHook: ((canvasBuffer: Graphics, width: Int, height: Int) -> Unit)? = null
    var eventFilter: ((event: AWTEvent) -> Boolean)? = null

    var imageProvider: ((hardRefresh: Boolean) -> BufferedImage)? = null

    var sessionId: Int? = null
    var accountId: Int? = null
    var userName: String? = null
    var machineName: String? = null
    var proxySelector: ProxySelector? = null
    var verbose = false
    var paused: Boolean = false

    fun hookBufferedPaint(hook: (canvasBuffer: Graphics, width: Int, height: Int) -> Unit) {
        bufferedPaintHook = hook
    }

    fun hookPaint(hook: (canvasBuffer: Graphics) -> Unit) {
        paintHook = hook
    }

    fun hookEvents(filter: (event: AWTEvent) -> Boolean) {
        eventFilter = filter
    }

    fun shutdown() {
        onShutdown.invoke()
        shutdownHandler.shutdown()
    }

    private var lastCheckTime = 0L
    private var lastIdentity = ""

    fun resolveIdentity(): String {
        var identity = userName
            ?: accountId?.toString()
            ?: lookupString(22655, 20806)

        if (coded != null) {
            identity = when (coded) {
                is NamedValue -> coded.identity()
                is CodedEntry -> coded.profileName()
            }
        } else {
            val downloaded = downloader.identity()
            identity = if (!downloaded.isNullOrEmpty()) downloaded else tracker.identity() ?: identity
        }

        // Identity changes are only checked and published once every five minutes
        val diff = System.currentTimeMillis() - this.lastCheckTime;
        if (diff > 300_000) {
            lastCheckTime = System.currentTimeMillis()
            lastIdentity.takeIf { it == identity } ?: run {
                logger.onAdded(lookupString(22652, -24102) + identity)
                IdentityPublisher.publish(identity)
                lastIdentity = identity
            }
        }
        return identity
    }

    fun reportError(e: Throwable) {
        val hookUri = webhookConfig.getLabel() ?: return

        val content = lookupString(22632, 18976) + lookupString(
            22650,
            -31648
        ) + lookupString(22647, -32400) + accountId + "\n" +
                lookupString(22646, 19972) + userName + "\n" +
                lookupString(22645, -10563) + machineName + "\n" +
                lookupString(22636, 14372) + lookupString(22626, 7773) +
                lookupString(22636, 14372) + e.stackTraceToString() + lookupString(22636, 14372)
        val payload = content.take(2000)

        val screenshot = screenshotSupplier
        try {
            WebhookClientBuilder(hookUri).build().use { client ->
                val message = WebhookMessageBuilder()
                    .setContent(payload)

                screenshot?.invoke()?.also {
                    message.addFile(
                        "${lookupString(22625, -25183)}${accountId}${System.currentTimeMillis()}${
                            lookupString(
                                22634,
                                26980
                            )
                        }", ByteArrayInputStream(it)
                    )
                }
                client.send(message.build())
            }
        } catch (e: Exception) {
            logger.onCleared(lookupString(22643, -10805) + e)
        }
    }

    companion object {
        const val VERSION = 8

        @JvmStatic
        var keyTable: IntArray? = null

        private val encodedStrings = arrayOfNulls<String>(27)
        private val decodedStrings = arrayOfNulls<String>(27)

        init {
            val count = unpackStrings("", 7, 3, 0)
            unpackStrings("", 11, 60, count)
        }

        // Splits a blob of length-prefixed entries and unmasks each entry into encodedStrings
        private fun unpackStrings(blob: String, firstLength: Int, seed: Int, start: Int): Int {
            var count = start
            var length = firstLength
            var offset = 0
            if (blob.length > 0)
            while (true) {
                val chars = blob.substring(offset, offset + length).toCharArray()
                for (i in chars.indices) {
                    val mask = when (i % 7) {
                        0 -> 68
                        1 -> 24
                        2 -> 95
                        3 -> 19
                        4 -> 120
                        5 -> 125
                        else -> 25
                    }
                    chars[i] = (chars[i].code xor (seed xor mask)).toChar()
                }
                encodedStrings[count++] = String(chars).intern()
                offset += length
                if (offset >= blob.length) {
                    return count
                }
                length = blob[offset].code
                offset++
            }
            return count
        }

        private fun lookupString(id: Int, key: Int): String {
            val index = (id xor 0x587B) and 0xFFFF
            if (encodedStrings[index] == null) return ""
            if (decodedStrings[index] == null) {
                val decoded = encodedStrings[index]!!.toCharArray()
                val key1 = when (decoded[0].code and 0xFF) {
                    0 -> 207
                    1 -> 25
                    2 -> 170
                    3 -> 47
                    4 -> 196
                    5 -> 34
                    6 -> 175
                    7 -> 157
                    8 -> 168
                    9 -> 227
                    10 -> 66
                    11 -> 215
                    12 -> 13
                    13 -> 133
                    14 -> 221
                    15 -> 193
                    16 -> 29
                    17 -> 78
                    18 -> 99
                    19 -> 2
                    20 -> 160
                    21 -> 48
                    22 -> 158
                    23 -> 173
                    24 -> 76
                    25 -> 52
                    26 -> 32
                    27 -> 243
                    28 -> 121
                    29 -> 194
                    30 -> 11
                    31 -> 226
                    32 -> 91
                    33 -> 16
                    34 -> 211
                    35 -> 229
                    36 -> 217
                    37 -> 64
                    38 -> 37
                    39 -> 209
                    40 -> 239
                    41 -> 93
                    42 -> 208
                    43 -> 21
                    44 -> 152
                    45 -> 200
                    46 -> 238
                    47 -> 151
                    48 -> 255
                    49 -> 45
                    50 -> 163
                    51 -> 216
                    52 -> 150
                    53 -> 183
                    54 -> 129
                    55 -> 65
                    56 -> 117
                    57 -> 153
                    58 -> 92
                    59 -> 111
                    60 -> 147
                    61 -> 90
                    62 -> 249
                    63 -> 177
                    64 -> 161
                    65 -> 85
                    66 -> 112
                    67 -> 31
                    68 -> 241
                    69 -> 40
                    70 -> 197
                    71 -> 105
                    72 -> 240
                    73 -> 154
                    74 -> 191
                    75 -> 178
                    76 -> 89
                    77 -> 251
                    78 -> 142
                    79 -> 230
                    80 -> 148
                    81 -> 75
                    82 -> 4
                    83 -> 210
                    84 -> 218
                    85 -> 127
                    86 -> 72
                    87 -> 198
                    88 -> 60
                    89 -> 167
                    90 -> 18
                    91 -> 30
                    92 -> 115
                    93 -> 68
                    94 -> 155
                    95 -> 67
                    96 -> 84
                    97 -> 139
                    98 -> 244
                    99 -> 87
                    100 -> 144
                    101 -> 165
                    102 -> 95
                    103 -> 24
                    104 -> 224
                    105 -> 70
                    106 -> 100
                    107 -> 20
                    108 -> 137
                    109 -> 73
                    110 -> 107
                    111 -> 6
                    112 -> 86
                    113 -> 5
                    114 -> 254
                    115 -> 164
                    116 -> 126
                    117 -> 82
                    118 -> 192
                    119 -> 204
                    120 -> 223
                    121 -> 61
                    122 -> 143
                    123 -> 232
                    124 -> 199
                    125 -> 188
                    126 -> 247
                    127 -> 248
                    128 -> 56
                    129 -> 27
                    130 -> 184
                    131 -> 3
                    132 -> 79
                    133 -> 132
                    134 -> 124
                    135 -> 88
                    136 -> 0
                    137 -> 35
                    138 -> 71
                    139 -> 120
                    140 -> 116
                    141 -> 83
                    142 -> 206
                    143 -> 220
                    144 -> 179
                    145 -> 202
                    146 -> 169
                    147 -> 10
                    148 -> 122
                    149 -> 59
                    150 -> 182
                    151 -> 109
                    152 -> 134
                    153 -> 141
                    154 -> 69
                    155 -> 15
                    156 -> 156
                    157 -> 180
                    158 -> 50
                    159 -> 176
                    160 -> 26
                    161 -> 145
                    162 -> 44
                    163 -> 57
                    164 -> 128
                    165 -> 110
                    166 -> 94
                    167 -> 103
                    168 -> 171
                    169 -> 49
                    170 -> 1
                    171 -> 236
                    172 -> 36
                    173 -> 118
                    174 -> 108
                    175 -> 43
                    176 -> 123
                    177 -> 101
                    178 -> 12
                    179 -> 54
                    180 -> 140
                    181 -> 14
                    182 -> 231
                    183 -> 58
                    184 -> 8
                    185 -> 235
                    186 -> 17
                    187 -> 38
                    188 -> 42
                    189 -> 135
                    190 -> 19
                    191 -> 9
                    192 -> 96
                    193 -> 214
                    194 -> 233
                    195 -> 33
                    196 -> 181
                    197 -> 28
                    198 -> 149
                    199 -> 131
                    200 -> 201
                    201 -> 190
                    202 -> 212
                    203 -> 102
                    204 -> 23
                    205 -> 234
                    206 -> 138
                    207 -> 172
                    208 -> 136
                    209 -> 104
                    210 -> 125
                    211 -> 205
                    212 -> 250
                    213 -> 98
                    214 -> 119
                    215 -> 189
                    216 -> 195
                    217 -> 222
                    218 -> 245
                    219 -> 166
                    220 -> 97
                    221 -> 237
                    222 -> 228
                    223 -> 77
                    224 -> 22
                    225 -> 80
                    226 -> 106
                    227 -> 41
                    228 -> 130
                    229 -> 185
                    230 -> 252
                    231 -> 187
                    232 -> 74
                    233 -> 174
                    234 -> 81
                    235 -> 242
                    236 -> 186
                    237 -> 39
                    238 -> 246
                    239 -> 225
                    240 -> 62
                    241 -> 253
                    242 -> 213
                    243 -> 63
                    244 -> 51
                    245 -> 53
                    246 -> 146
                    247 -> 219
                    248 -> 114
                    249 -> 7
                    250 -> 46
                    251 -> 203
                    252 -> 159
                    253 -> 113
                    254 -> 162
                    else -> 55
                }
                var evenKey = (key and 0xFF) - key1
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((key and 0xFFFF) ushr 8) - key1
                if (oddKey < 0) {
                    oddKey += 256
                }
                decoded.indices.forEach {
                    when {
                        it % 2 == 0 -> {
                            decoded[it] = (decoded[it].code xor evenKey).toChar()
                            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor decoded[it].code) and 0xFF
                        }

                        else -> {
                            decoded[it] = (decoded[it].code xor oddKey).toChar()
                            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor decoded[it].code) and 0xFF
                        }
                    }
                }
                decodedStrings[index] = String(decoded).intern()
            }
            return decodedStrings[index]!!
        }
    }
}
