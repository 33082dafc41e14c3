package org.lorvenor

import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowPosition
import com.github.cliftonlabs.json_simple.JsonObject
import com.github.cliftonlabs.json_simple.Jsoner
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lorvenor.patch.URLHook
import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.plugins.HttpTimeout
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.OutgoingContent
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLClassLoader
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassVisitor
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.MethodVisitor
import org.objectweb.asm.Opcodes
import server.ProgramServer
import server.RemotePeer

class NetworkTest {
    private val handlers = listOf(
        object : ScriptHandler {
            override fun getName() = "echo"
            override fun createResult(input: TaskInput, entry: JsonObject?): Command = ReplyResult(entry!!["x"])
        },
        object : ScriptHandler {
            override fun getName() = "fail"
            override fun createResult(input: TaskInput, entry: JsonObject?): Command = throw CodedException(7, "no such item")
        },
    )

    /** Hands one text to the handler's request step (the command words before it are hidden strings). */
    private suspend fun ClientFrameHandler.request(text: String) {
        val step = ClientFrameHandler::class.java.getDeclaredMethod("handleMessage", String::class.java, kotlin.coroutines.Continuation::class.java)
        step.isAccessible = true
        suspendCoroutineUninterceptedOrReturn<Any?> { step.invoke(this, text, it) }
    }

    private fun reply(peer: RemotePeer): JsonObject = Jsoner.deserialize(peer.receive()) as JsonObject

    @Test
    fun remoteControlMovesTheWindowAndAnswersRequests() = RemotePeer().use { peer ->
        runBlocking(Dispatchers.IO) {
            val client = ChatClient.connect(peer.url)
            val running = async { client.run(handlers, TaskInput()) }
            assertTrue(peer.awaitConnection())
            // The command words are hidden (""), so every text is a move: "12" moves the window to (1, 2).
            peer.send("12")
            val frames = ClientFrameHandler(client, handlers, TaskInput())
            frames.request("""{"target":"echo","source":41,"entry":{"x":"done"}}""")
            val moved = WindowPosition(1.dp, 2.dp)
            repeat(50) { if (WindowSizeHolder.windowState.position != moved) Thread.sleep(100) }
            assertEquals(moved, WindowSizeHolder.windowState.position)
            val done = reply(peer)
            assertEquals(41, (done["source"] as Number).toInt())
            assertEquals("done", done["result"])
            assertNull(done["error"])

            frames.request("""{"target":"fail","source":42,"entry":{}}""")
            val failed = reply(peer)
            assertEquals(mapOf("code" to 7, "detail" to "no such item"), (failed["error"] as Map<*, *>).mapValues { (it.value as? Number)?.toInt() ?: it.value })
            assertNull(failed["result"])

            // A request no handler is named for gets no reply (both copies of the loop say so); a text that is no request neither.
            frames.request("""{"target":"nobody","source":43}""")
            frames.request("not json")
            assertNull(peer.receive(1))
            ChannelSender(client, TextSource("hello")).send(this)
            assertEquals("hello", peer.receive())
            peer.hangUp()
            running.await()
        }
    }

    /**
     * The calls' header names are hidden strings (""), which no HTTP client sends; this client hands each
     * framed body on to the server stand-in without those headers.
     */
    private fun handBodiesOn() {
        ClientProvider.client = HttpClient(MockEngine { request ->
            val post = URL(request.url.toString()).openConnection() as HttpURLConnection
            post.requestMethod = "POST"
            post.doOutput = true
            post.outputStream.use { it.write((request.body as OutgoingContent.ByteArrayContent).bytes()) }
            val answer = (if (post.responseCode < 400) post.inputStream else post.errorStream)?.readBytes() ?: ByteArray(0)
            respond(answer, HttpStatusCode.fromValue(post.responseCode))
        }) { install(HttpTimeout) }
    }

    private fun server(vararg scripts: String) = ProgramServer(mapOf("user" to "secret"), scripts.map { Triple(it, listOf("Skills"), "") })
        .also { System.setProperty(URLHook.SERVER_SETTING, it.url); handBodiesOn() }

    @Test
    fun serverCallIsFramedRetriedAndDecoded() = server("Fisher").use { server ->
        server.faults += 503
        val result = requestBlocking(3, ScriptListRequest("1.0"), "token", "")
        val batch = (result as Present<*>).value as EntryBatch
        assertEquals(listOf("Fisher"), batch.entries.map { it.name })
        assertEquals(listOf("scripts" to "1.0"), server.calls.map { it.first to it.second["version"] })
        assertTrue(server.faults.isEmpty())
        // A 4xx answer is not retried; reading the server's message from it stops at the hidden message key.
        assertThrows(NullPointerException::class.java) { requestBlocking(3, StatusRequest(StatusPayload("user", "id", "wrong")), "token", "") }
        assertEquals(listOf("scripts", "status"), server.calls.map { it.first })
    }

    @Test
    fun pickerListsTheServersScriptsBesideTheLocalOnes() = server("Woodcutter", "Fisher").use {
        val listed = ScriptCatalogue.loadScripts()
        assertEquals(listOf("Woodcutter", "Fisher"), listed.take(2).map { it.getName() })
        assertEquals(ScriptCatalogue.scanLocalScripts().map { it.getName() }, listed.drop(2).map { it.getName() })
    }

    /** A script session as ScriptRunner makes it behind its check; this copy's monitor reads NetworkClock, which its sleeps advance. */
    private fun session(loader: URLClassLoader): Any =
        ShiftedClockLoader(javaClass.classLoader).loadClass(ScriptSession::class.java.name).constructors.single().newInstance(
            ScriptDescriptor(null, ClassicScript::class.java, loader, "t", listOf(), "", "", ""), net.runelite.api.StandInClient(),
            net.runelite.client.callback.ClientThread(), net.runelite.client.game.WorldService(), net.runelite.client.ui.DrawManager(),
            ScreenSize(), CredentialsHolder(), null, null, null)

    private fun Any.call(name: String, vararg args: Any): Any? = javaClass.methods.single { it.name == name && it.parameterCount == args.size }.invoke(this, *args)

    @Test
    fun sessionHeartbeatPausesWhenRefusedAndStopClosesTheScriptsLoaderAndLogsOut() = server().use { server ->
        val account = AccountInfo.Instance
        try {
            // The heartbeat runs every six minutes of the session's clock.
            NetworkClock.now = 0
            account.username = "user"
            account.password = "wrong"
            val refused = (session(URLClassLoader(arrayOf())).call("getContext") as ClientContext)
            repeat(100) { if (!refused.isPaused) Thread.sleep(100) }
            assertTrue(refused.isPaused)
            // Each refusal's message sits under a hidden key, so the monitor retries until sixteen silent minutes pause it.
            val beats = server.calls.map { it.first to it.second["username"] }
            assertTrue(beats.size > 1 && beats.all { it == "status" to "user" }, beats.toString())
            assertTrue(NetworkClock.now / 60_000_000_000 in 16..17, NetworkClock.now.toString())

            account.password = "secret"
            server.calls.clear()
            val folder = java.nio.file.Files.createTempDirectory("script")
            java.nio.file.Files.writeString(folder.resolve("marker"), "")
            val loader = URLClassLoader(arrayOf(folder.toUri().toURL()))
            val session = session(loader)
            session.call("start", "hello", {})
            repeat(100) { if (server.calls.isEmpty()) Thread.sleep(100) }
            assertTrue(loader.findResource("marker") != null)
            session.call("stop")
            assertEquals(listOf("status" to "secret", "logout" to "secret"), server.calls.map { it.first to it.second["password"] }.distinct())
            assertNull(loader.findResource("marker"))
        } finally {
            account.username = ""
            account.password = ""
        }
    }
}

/** The clock [ShiftedClockLoader]'s classes read: sleeping advances it at once. */
object NetworkClock {
    @Volatile @JvmStatic var now = 0L

    @JvmStatic fun nanoTime(): Long = now

    @JvmStatic fun sleep(millis: Long) {
        now += millis * 1_000_000
        Thread.sleep(1)
    }
}

/** Loads the script session and its monitor with their clock and sleeps read from [NetworkClock]. */
class ShiftedClockLoader(parent: ClassLoader) : ClassLoader(parent) {
    override fun loadClass(name: String, resolve: Boolean): Class<*> = synchronized(getClassLoadingLock(name)) {
        if (!name.startsWith(SessionMonitor::class.java.name) && !name.startsWith(ScriptSession::class.java.name)) return super.loadClass(name, resolve)
        findLoadedClass(name) ?: run {
            val writer = ClassWriter(0)
            ClassReader(parent.getResourceAsStream(name.replace('.', '/') + ".class")!!.readBytes()).accept(object : ClassVisitor(Opcodes.ASM9, writer) {
                override fun visitMethod(access: Int, name: String?, desc: String?, signature: String?, exceptions: Array<out String>?) =
                    object : MethodVisitor(Opcodes.ASM9, super.visitMethod(access, name, desc, signature, exceptions)) {
                        override fun visitMethodInsn(op: Int, owner: String, name: String, desc: String, itf: Boolean) {
                            val clock = owner == "java/lang/System" && name == "nanoTime" || owner == "java/lang/Thread" && name == "sleep" && desc == "(J)V"
                            super.visitMethodInsn(op, if (clock) "org/lorvenor/NetworkClock" else owner, name, desc, itf)
                        }
                    }
            }, 0)
            val bytes = writer.toByteArray()
            defineClass(name, bytes, 0, bytes.size)
        }
    }
}

/** The proxy per client and the crash report, each against the JVM's default proxy selector (restored after). */
class ProxyAndCrashReportTest {
    private val loopback = java.net.InetAddress.getLoopbackAddress()

    private fun <T> withSelector(selector: java.net.ProxySelector?, block: () -> T): T {
        val before = java.net.ProxySelector.getDefault()
        java.net.ProxySelector.setDefault(selector)
        try { return block() } finally { java.net.ProxySelector.setDefault(before) }
    }

    @Test
    fun aConnectionFromAClientsLoaderGetsItsProxyAndOthersGoDirect() {
        // A game client's class, compiled here and defined by its own ClientClassLoader, asks for a proxy.
        val dir = java.nio.file.Files.createTempDirectory("client")
        val source = dir.resolve("Probe.java").toFile().apply {
            writeText("public class Probe { public static Object select(String u) { return java.net.ProxySelector.getDefault().select(java.net.URI.create(u)); } }")
        }
        assertEquals(0, javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, source.path))
        val loader = ClientClassLoader(arrayOf(dir.toUri().toURL()), javaClass.classLoader, ProxyEntry("127.0.0.1", 1080))
        val probe = loader.loadClass("Probe").getMethod("select", String::class.java)
        val selector = java.net.ProxySelector.getDefault().let { before ->
            ProxyPool(object : ClientContext {
                override val logger = Logger {}
                override val callbacks = Callbacks()
            })
            java.net.ProxySelector.getDefault().also { java.net.ProxySelector.setDefault(before) }
        }
        withSelector(selector) {
            assertEquals(listOf(java.net.Proxy(java.net.Proxy.Type.SOCKS, java.net.InetSocketAddress("127.0.0.1", 1080))),
                probe.invoke(null, "http://game.example/world"))
            assertEquals(listOf(java.net.Proxy.NO_PROXY), selector.select(java.net.URI("http://game.example/world")))
        }
    }

    private fun keytool(vararg args: String) =
        assertEquals(0, ProcessBuilder(java.io.File(System.getProperty("java.home"), "bin/keytool").path, *args)
            .redirectErrorStream(true).start().apply { inputStream.readBytes() }.waitFor())

    @Test
    fun aCrashReportReachesTheWebhookStandInWithTheStackTrace() {
        // A certificate for the webhook's host, which the test trusts.
        val dir = java.nio.file.Files.createTempDirectory("hook").toFile()
        val keys = java.io.File(dir, "keys.p12").path
        val trust = java.io.File(dir, "trust.p12").path
        val cert = java.io.File(dir, "hook.cer").path
        keytool("-genkeypair", "-alias", "hook", "-keyalg", "RSA", "-dname", "CN=discord.com", "-ext", "SAN=dns:discord.com",
            "-validity", "2", "-keystore", keys, "-storetype", "PKCS12", "-storepass", "changeit")
        keytool("-exportcert", "-alias", "hook", "-keystore", keys, "-storepass", "changeit", "-file", cert)
        keytool("-importcert", "-noprompt", "-alias", "hook", "-file", cert, "-keystore", trust, "-storetype", "PKCS12", "-storepass", "changeit")
        server.WebhookStandIn(java.io.File(keys), "changeit".toCharArray()).use { hook ->
            System.setProperty(WebhookConfig.SETTING, "https://discord.com/api/webhooks/1/stand-in")
            System.setProperty("javax.net.ssl.trustStore", trust)
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
            try {
                val runtime = Runtime(
                    object : Host { override fun downloader() = object : Downloader { override fun identity(): String? = null } },
                    java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(InputController::class.java)) { _, _, _ -> null } as InputController,
                    ActionHandler { it() },
                    object : ShutdownHandler { override fun shutdown() {} },
                    object : FlowOwner {},
                    null,
                    Logger {},
                )
                val viaStandIn = object : java.net.ProxySelector() {
                    override fun select(uri: java.net.URI) = listOf(java.net.Proxy(java.net.Proxy.Type.HTTP, hook.proxyAddress))
                    override fun connectFailed(uri: java.net.URI?, sa: java.net.SocketAddress?, ioe: java.io.IOException?) {}
                }
                withSelector(viaStandIn) {
                    runtime.reportError(IllegalStateException("boom"))
                    val message = hook.nextMessage()
                    assertTrue(message != null && "IllegalStateException: boom" in message && "aCrashReportReachesTheWebhookStandIn" in message, message)
                }
            } finally {
                listOf(WebhookConfig.SETTING, "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword").forEach(System::clearProperty)
            }
        }
    }
}
