package org.lorvenor

import com.github.cliftonlabs.json_simple.JsonObject
import com.github.cliftonlabs.json_simple.Jsonable
import com.github.cliftonlabs.json_simple.Jsoner
import io.ktor.client.HttpClient
import io.ktor.client.engine.java.Java
import io.ktor.client.plugins.HttpTimeout
import java.io.Writer
import java.util.UUID
import kotlinx.coroutines.runBlocking

/** One call to the program's server: its name in the envelope, its JSON body, and how its answer is read. */
abstract class FetchRequest(private val name: String, private val body: JsonObject?) {
    fun name(): String = name

    fun bodyJson(): JsonObject? = body

    /** Turns the server's answer into the call's result. */
    open fun wrap(node: JsonObject): Any? = node
}

fun JsonObject.asText(): String = toJson()

/** What goes to the server: the call's name, its body in base64, the client's identifier and the payload. */
class EnvelopeRequest(val name: String, val body: String, val client: String, val payload: String) : Jsonable {
    override fun toJson(): String =
        Jsoner.serialize(JsonObject(mapOf("name" to name, "body" to body, "client" to client, "payload" to payload)))

    override fun toJson(writable: Writer) = writable.write(toJson())
}

// A call's result: the answer, or the status code and the server's message.
typealias ValueBox = Present<Any?>
typealias StatusResult = IntStringPair<Any?>
typealias ApiError = IntStringPair<*>

val IntStringPair<*>.code: Int? get() = key
val IntStringPair<*>.message: String? get() = label

/** The HTTP client of the server calls (with [TimeoutConfigurer]'s timeouts); one handed in takes its place. */
object ClientProvider {
    @Volatile var client: HttpClient? = null

    fun client(): HttpClient = client ?: HttpClient(Java) { install(HttpTimeout) }.also { client = it }
}

/** This client's identifier, sent with each call. */
class ClientInfo(val identifier: String) {
    fun identifier(): String = identifier

    companion object {
        @JvmField val current = ClientInfo(UUID.randomUUID().toString())
    }
}
typealias EnvironmentInfo = ClientInfo

/** Makes a server call from blocking code: up to [attempts] tries of [request] with [token] and [payload]. */
fun requestBlocking(attempts: Int, request: FetchRequest, token: String, payload: String): Any? =
    runBlocking { ResponseFetcher(attempts, request, token, payload).execute() }

/** The sign-in heartbeat's body. */
class StatusPayload(val username: String, val identifier: String, val password: String)

class StatusRequest(payload: StatusPayload) : FetchRequest(
    "status", JsonObject(mapOf("username" to payload.username, "identifier" to payload.identifier, "password" to payload.password)))

/** The sign-in a logout ends. */
class Credentials(val username: String, val password: String)

class RequestBuilder(credentials: Credentials) :
    FetchRequest("logout", JsonObject(mapOf("username" to credentials.username, "password" to credentials.password)))

/** The server's script list for a client version: each entry's name, categories and description. */
class ScriptListRequest(version: String) : FetchRequest("scripts", JsonObject(mapOf("version" to version))) {
    override fun wrap(node: JsonObject): Any? = EntryBatch((node["scripts"] as? List<*>).orEmpty().map {
        val entry = it as Map<*, *>
        ListEntry(entry["name"] as String, (entry["categories"] as? List<*>).orEmpty().map { c -> c as String },
            entry["description"] as? String ?: "")
    })
}

/** The server's address: what a call's token header carries (`Launcher.getInstance().endpoint`). */
val LaunchSettings.endpoint: String get() = System.getProperty(org.lorvenor.patch.URLHook.SERVER_SETTING, "")
