/* Stand-in for the crash-report webhook's service (not to be had): the webhook library only posts to its
 * fixed HTTPS host, so this takes the connection through an HTTP CONNECT proxy on this machine and answers
 * it over TLS with the certificate of the key store it is given (which the caller trusts). It keeps each
 * message body posted to it. It is not the real service. */
package server

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.KeyStore
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.concurrent.thread

class WebhookStandIn(keyStore: File, password: CharArray) : AutoCloseable {
    private val loopback = InetAddress.getLoopbackAddress()
    private val https = HttpsServer.create(InetSocketAddress(loopback, 0), 0)
    private val front = ServerSocket(0, 50, loopback)

    /** The message bodies received, in order. */
    val messages = LinkedBlockingQueue<String>()

    /** Where the CONNECT proxy listens. */
    val proxyAddress: InetSocketAddress get() = InetSocketAddress(loopback, front.localPort)

    init {
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply {
            init(KeyStore.getInstance(keyStore, password), password)
        }
        https.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) })
        https.createContext("/") { exchange ->
            exchange.use {
                messages.put(String(it.requestBody.readBytes(), Charsets.UTF_8))
                it.sendResponseHeaders(204, -1)
            }
        }
        https.start()
        thread(isDaemon = true) {
            while (!front.isClosed) {
                val client = runCatching { front.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { tunnel(client) }
            }
        }
    }

    /** Answers a CONNECT, whatever host it names, with a tunnel to the TLS side. */
    private fun tunnel(client: Socket) = client.use {
        val input = client.getInputStream()
        val request = generateSequence { readLine(input) }.takeWhile { it.isNotEmpty() }.toList()
        if (request.firstOrNull()?.startsWith("CONNECT ") != true) return
        Socket(loopback, https.address.port).use { server ->
            client.getOutputStream().apply { write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray()); flush() }
            val back = thread(isDaemon = true) { pipe(server.getInputStream(), client.getOutputStream()) }
            pipe(input, server.getOutputStream())
            back.join(1000)
        }
    }

    private fun readLine(input: InputStream): String? {
        val line = StringBuilder()
        while (true) {
            val c = input.read()
            if (c < 0) return if (line.isEmpty()) null else line.toString()
            if (c == '\n'.code) return line.toString().trimEnd('\r')
            line.append(c.toChar())
        }
    }

    private fun pipe(from: InputStream, to: OutputStream) {
        runCatching { from.copyTo(to) }
        runCatching { to.close() }
    }

    /** Waits for the next message. */
    fun nextMessage(seconds: Long = 10): String? = messages.poll(seconds, TimeUnit.SECONDS)

    override fun close() {
        front.close()
        https.stop(0)
    }
}
