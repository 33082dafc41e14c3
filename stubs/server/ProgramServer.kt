/* Stand-in for the program's own server (not to be had): a plain HTTP server on this machine that answers
 * the program's framed calls (sign-in heartbeat, logout, script list) from the accounts and scripts it is
 * given. It is not the real service. */
package server

import com.github.cliftonlabs.json_simple.JsonObject
import com.github.cliftonlabs.json_simple.Jsoner
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue

class ProgramServer(
    /** Username to password of the accounts that may sign in. */
    private val accounts: Map<String, String>,
    /** The scripts the list call answers with: name, categories and description of each. */
    private val scripts: List<Triple<String, List<String>, String>>,
    port: Int = 0,
) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The envelopes received, in order (name, then the decoded body). */
    val calls = CopyOnWriteArrayList<Pair<String, JsonObject>>()

    /** Answers the next calls with this HTTP status first (a server fault to be retried); each answer uses one. */
    val faults = LinkedBlockingQueue<Int>()

    /** The program's server setting. */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    private fun answer(exchange: HttpExchange) {
        val bytes = exchange.requestBody.readBytes()
        faults.poll()?.let { return send(exchange, it, "busy".toByteArray()) }
        val envelope = Jsoner.deserialize(String(unframe(bytes) ?: return send(exchange, 400, ByteArray(0)), Charsets.UTF_8)) as JsonObject
        val body = Jsoner.deserialize(String(Base64.getDecoder().decode(envelope["body"] as String), Charsets.UTF_8)) as? JsonObject ?: JsonObject()
        val name = envelope["name"] as String
        calls += name to body
        when (name) {
            "status", "logout" ->
                if (accounts[body["username"]] != null && accounts[body["username"]] == body["password"]) reply(exchange, JsonObject())
                else send(exchange, 403, Jsoner.serialize(JsonObject(mapOf("error" to "unknown account"))).toByteArray())
            "scripts" -> reply(exchange, JsonObject(mapOf("scripts" to scripts.map {
                JsonObject(mapOf("name" to it.first, "categories" to it.second, "description" to it.third))
            })))
            else -> send(exchange, 404, ByteArray(0))
        }
    }

    private fun reply(exchange: HttpExchange, answer: JsonObject) = send(exchange, 200, frame(answer.toJson().toByteArray()))

    private fun send(exchange: HttpExchange, status: Int, body: ByteArray) {
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.write(body)
    }

    override fun close() = server.stop(0)

    companion object {
        // The program's framing: the JSON reversed and masked byte by byte, between a 3-byte head and a 1-byte tail.
        private val head = byteArrayOf(21, 68, 96)
        private const val TAIL: Byte = -33
        private const val MASK = 5 xor 0xF3 xor 0xC3

        fun frame(json: ByteArray): ByteArray =
            head + json.reversedArray().map { (it.toInt() xor MASK).toByte() }.toByteArray() + TAIL

        fun unframe(body: ByteArray): ByteArray? {
            if (body.size < 4 || !body.copyOfRange(0, 3).contentEquals(head) || body.last() != TAIL) return null
            return body.copyOfRange(3, body.size - 1).map { (it.toInt() xor MASK).toByte() }.toByteArray().reversedArray()
        }
    }
}

/** Listens on the port given (default 8766) with the account user/secret and two scripts, until stopped. */
fun main(args: Array<String>) {
    val server = ProgramServer(mapOf("user" to "secret"),
        listOf(Triple("Woodcutter", listOf("Skills"), "Cuts trees"), Triple("Fisher", listOf("Skills"), "Catches fish")),
        args.firstOrNull()?.toInt() ?: 8766)
    println("program server at ${server.url}")
    Thread.currentThread().join()
}
