/* Stand-in for the websocket peer that remote-controls the program (not to be had): a plain RFC 6455
 * text-frame server on this machine. It takes one connection at a time, sends the commands it is given
 * and keeps what the program sends back. Run alone, it sends each line typed on stdin and prints each reply. */
package server

import java.io.DataInputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class RemotePeer(port: Int = 0) : AutoCloseable {
    private val server = ServerSocket(port, 1, InetAddress.getLoopbackAddress())
    private val replies = LinkedBlockingQueue<String>()
    private val connected = LinkedBlockingQueue<OutputStream>()
    @Volatile private var out: OutputStream? = null

    /** The address the program connects to (its remote-control setting). */
    val url: String get() = "ws://127.0.0.1:${server.localPort}/"

    init {
        thread(isDaemon = true, name = "remote-peer") {
            while (!server.isClosed) {
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                runCatching { serve(socket) }
                socket.close()
            }
        }
    }

    private fun serve(socket: Socket) {
        val input = DataInputStream(socket.getInputStream())
        val headers = generateSequence { readLine(input) }.takeWhile { it.isNotEmpty() }.toList()
        val key = headers.first { it.startsWith("Sec-WebSocket-Key:", ignoreCase = true) }.substringAfter(':').trim()
        val accept = Base64.getEncoder().encodeToString(
            MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray()))
        val output = socket.getOutputStream()
        output.write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: $accept\r\n\r\n".toByteArray())
        output.flush()
        out = output
        connected.put(output)
        while (true) {
            val head = input.readUnsignedByte()
            val second = input.readUnsignedByte()
            var length = (second and 0x7f).toLong()
            if (length == 126L) length = input.readUnsignedShort().toLong() else if (length == 127L) length = input.readLong()
            val mask = ByteArray(4).also { if (second and 0x80 != 0) input.readFully(it) }
            val payload = ByteArray(length.toInt()).also { input.readFully(it) }
            for (i in payload.indices) payload[i] = (payload[i].toInt() xor mask[i % 4].toInt()).toByte()
            when (head and 0x0f) {
                1 -> replies.put(String(payload, Charsets.UTF_8))
                8 -> { write(0x88, ByteArray(0)); out = null; return }
                9 -> write(0x8a, payload)
            }
        }
    }

    private fun readLine(input: DataInputStream): String {
        val line = StringBuilder()
        while (true) {
            val c = input.read()
            if (c == -1 || c == '\n'.code) return line.toString().trimEnd('\r')
            line.append(c.toChar())
        }
    }

    @Synchronized
    private fun write(head: Int, payload: ByteArray) {
        val output = out ?: return
        output.write(head)
        when {
            payload.size < 126 -> output.write(payload.size)
            payload.size < 65536 -> { output.write(126); output.write(payload.size shr 8); output.write(payload.size and 0xff) }
            else -> { output.write(127); for (shift in 56 downTo 0 step 8) output.write((payload.size.toLong() shr shift).toInt() and 0xff) }
        }
        output.write(payload)
        output.flush()
    }

    /** Waits until the program has connected. */
    fun awaitConnection(seconds: Long = 10): Boolean = connected.poll(seconds, TimeUnit.SECONDS) != null

    /** Sends one text frame (a command) to the connected program. */
    fun send(text: String) = write(0x81, text.toByteArray(Charsets.UTF_8))

    /** The next text the program sent, or null after [seconds]. */
    fun receive(seconds: Long = 10): String? = replies.poll(seconds, TimeUnit.SECONDS)

    /** Ends the connection with a close frame. */
    fun hangUp() = write(0x88, ByteArray(0))

    override fun close() = server.close()
}

/** Listens on the port given (default 8765); each line typed is sent as a command and each reply printed. */
fun main(args: Array<String>) {
    val peer = RemotePeer(args.firstOrNull()?.toInt() ?: 8765)
    println("remote peer at ${peer.url}")
    thread(isDaemon = true) { while (true) peer.receive(3600)?.let { println("reply: $it") } }
    generateSequence(::readLine).forEach { peer.send(it) }
}
