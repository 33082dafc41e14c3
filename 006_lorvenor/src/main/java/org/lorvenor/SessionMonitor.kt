package org.lorvenor

import java.awt.AWTEvent
import java.awt.Graphics
import java.io.Closeable
import java.net.URLClassLoader
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

abstract class SessionMonitor(
    open val config: ClientContext,
    private val credentials: AccountInfo? = null,
    private val classLoader: URLClassLoader? = null
) : Closeable {

    companion object {
        const val STATE_CODE = 8

        private val encodedStrings = arrayOfNulls<String>(15)
        private val decodedStrings = arrayOfNulls<String>(15)

        private val CHUNK_KEYS = intArrayOf(23, 30, 70, 89, 27, 40, 122)

        private val KEY_TABLE = intArrayOf(
            135, 10, 19, 34, 123, 223, 78, 143, 88, 222, 99, 112, 168, 6, 255, 182,
            47, 200, 18, 145, 250, 196, 225, 116, 140, 21, 150, 23, 59, 247, 127, 207,
            231, 209, 63, 167, 220, 187, 132, 216, 205, 114, 43, 40, 136, 153, 82, 186,
            202, 210, 70, 74, 152, 242, 49, 235, 211, 62, 139, 185, 42, 238, 22, 161,
            8, 52, 175, 126, 20, 15, 109, 53, 173, 195, 192, 177, 217, 36, 3, 107,
            240, 142, 14, 92, 144, 130, 111, 7, 180, 170, 90, 24, 35, 61, 171, 193,
            16, 162, 164, 158, 93, 199, 30, 106, 39, 50, 60, 64, 75, 239, 148, 118,
            38, 215, 184, 102, 41, 0, 66, 137, 201, 69, 249, 4, 230, 73, 46, 56,
            55, 124, 218, 179, 157, 58, 80, 2, 85, 51, 224, 100, 191, 203, 181, 31,
            48, 9, 194, 197, 251, 248, 79, 13, 149, 243, 110, 120, 121, 253, 12, 104,
            236, 166, 213, 87, 165, 214, 5, 232, 105, 163, 94, 154, 33, 95, 11, 169,
            84, 178, 212, 129, 86, 91, 25, 252, 147, 68, 103, 1, 174, 28, 76, 237,
            108, 138, 26, 77, 119, 83, 155, 27, 245, 117, 228, 188, 97, 72, 241, 156,
            131, 133, 198, 65, 45, 206, 71, 89, 208, 37, 229, 227, 189, 32, 246, 67,
            134, 98, 146, 57, 254, 96, 172, 44, 151, 176, 160, 125, 81, 190, 204, 244,
            234, 122, 221, 183, 115, 226, 233, 101, 17, 141, 29, 219, 128, 159, 54, 113
        )

        init {
            // Two packed sources of length-prefixed chunks, each masked with its own key
            var count = 0
            var data = ""
            var length = data.length
            var chunkLength = 6
            var key = 6
            var pos = -1
            var secondPass = false
            if (data.length > 0)
            while (true) {
                pos++
                val chars = data.substring(pos, pos + chunkLength).toCharArray()
                for (j in chars.indices) {
                    chars[j] = (chars[j].code xor (key xor CHUNK_KEYS[j % 7])).toChar()
                }
                encodedStrings[count++] = String(chars).intern()
                pos += chunkLength
                if (pos < length) {
                    chunkLength = data[pos].code
                    continue
                }
                if (secondPass) break
                secondPass = true
                data = ""
                length = data.length
                chunkLength = 5
                key = 72
                pos = -1
            }
        }
    }

    private val monitorThread = thread(start = true) {
        this.monitorLoop()
    }

    private val closed = AtomicBoolean(false)

    abstract fun reportStatus(message: String)

    open fun paint(g: Graphics) {}

    open fun paintOverlay(g: Graphics, x: Int, y: Int) {}

    open fun handleEvent(event: AWTEvent, paused: Boolean): Boolean = false

    override fun close() {
        if (!closed.compareAndSet(false, true)) return

        classLoader?.close()

        monitorThread.interrupt()

        if (credentials != null) {
            val request = RequestBuilder(Credentials(credentials.username, credentials.password))
            val launcher = Launcher.getInstance()!!
            val settings = launcher.endpoint

            val result = requestBlocking(3, request, settings, decryptString(-13514, -13585))
            when (result) {
                is ApiError -> {
                    val logger = config.logger
                    if (logger.isEnabled(LogLevel.ERROR)) {
                        logger.log(
                            LogLevel.ERROR,
                            decryptString(-13511, -30000) + result.code + decryptString(-13512, -29148) + result.message
                        )
                    }
                    return
                }
                else -> println(decryptString(-13516, 11743))
            }

            val logger = config.logger
            if (logger.isEnabled(LogLevel.INFO)) {
                logger.log(LogLevel.INFO, decryptString(-13507, 13858))
            }
        }
    }

    private fun monitorLoop() {
        var lastCheck = nowMillis()

        try {
            while (!config.isPaused) {
                // Check the session at most once every six minutes
                if (nowMillis() > lastCheck + 360000) {
                    if (config.isPaused) break

                    // Give up when no check has succeeded for sixteen minutes
                    if (nowMillis() > lastCheck + 960000) {
                        val logger = config.logger
                        if (logger.isEnabled(LogLevel.ERROR)) {
                            logger.log(LogLevel.ERROR, decryptString(-13505, 7875))
                        }
                        config.setPaused(true)
                        break
                    }

                    val logger = config.logger
                    if (logger.isEnabled(LogLevel.INFO)) {
                        logger.log(LogLevel.INFO, decryptString(-13513, -5395) + credentials!!.username)
                    }

                    val result = try {
                        val request = StatusRequest(
                            StatusPayload(credentials!!.username, ClientInfo.current.identifier, credentials!!.password)
                        )
                        requestBlocking(3, request, Launcher.getInstance()!!.endpoint, decryptString(-13519, 2727))
                    } catch (e: Exception) {
                        val errorLogger = config.logger
                        if (errorLogger.isEnabled(LogLevel.ERROR)) {
                            errorLogger.log(LogLevel.ERROR, decryptString(-13509, 10681))
                        }
                        Thread.sleep(30000L)
                        continue
                    }

                    if (result is ApiError) {
                        val code = result.code
                        // A 4xx response means the session was rejected
                        if (code != null && code in 400..499) {
                            val errorLogger = config.logger
                            if (errorLogger.isEnabled(LogLevel.ERROR)) {
                                errorLogger.log(
                                    LogLevel.ERROR,
                                    decryptString(-13518, -3610) + result.code + decryptString(-13517, 20707) + result.message
                                )
                            }
                            config.setPaused(true)
                            break
                        }
                        val warnLogger = config.logger
                        if (warnLogger.isEnabled(LogLevel.WARN)) {
                            warnLogger.log(
                                LogLevel.WARN,
                                decryptString(-13510, 1059) + result.code + decryptString(-13517, 20707) +
                                    result.message + decryptString(-13520, 17017)
                            )
                        }
                        Thread.sleep(30000L)
                        continue
                    }

                    lastCheck = nowMillis()
                }

                Thread.sleep((10000..60000).random().toLong())
            }
        } catch (e: InterruptedException) {
            // interrupted by close()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (!config.isPaused) config.setPaused(true)
        }
    }

    private fun nowMillis(): Long = System.nanoTime() / 1000000

    private fun decryptString(id: Int, key: Int): String {
        val index = (id xor -0x34cf) and 0xffff
        if (encodedStrings[index] == null) return ""

        if (decodedStrings[index] == null) {
            val chars = encodedStrings[index]!!.toCharArray()
            val seed = KEY_TABLE[chars[0].code and 0xff]
            var evenKey = (key and 0xff) - seed
            if (evenKey < 0) evenKey += 256
            var oddKey = ((key and 0xffff) ushr 8) - seed
            if (oddKey < 0) oddKey += 256

            for (position in chars.indices) {
                if (position % 2 == 0) {
                    chars[position] = (chars[position].code xor evenKey).toChar()
                    evenKey = ((evenKey shl 5) or (evenKey ushr 3)) xor chars[position].code and 0xff
                } else {
                    chars[position] = (chars[position].code xor oddKey).toChar()
                    oddKey = ((oddKey shl 5) or (oddKey ushr 3)) xor chars[position].code and 0xff
                }
            }

            decodedStrings[index] = String(chars).intern()
        }

        return decodedStrings[index]!!
    }
}

/** Whether the context's script is paused (the heartbeat stops once it is). */
val ClientContext.isPaused: Boolean get() = paused().paused

fun ClientContext.setPaused(paused: Boolean) = pause(paused)
