package org.lorvenor

import com.github.cliftonlabs.json_simple.Jsoner
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

// Collaborators of the standalone client context [Runtime], each with only what Runtime calls.

/** The program that embeds the client. */
interface Host {
    fun downloader(): Downloader
}

/** Fetches the identity the account was downloaded for, if any. */
interface Downloader {
    fun identity(): String?
}

/** Stops the embedding program. */
interface ShutdownHandler {
    fun shutdown()
}

/** Source of the account profile flow. */
interface FlowOwner {
    /** The values the owner shares, which FlowCollectJob collects; an owner that shares none never emits. */
    val sharedFlow: SharedFlow<Any?> get() = MutableSharedFlow()

    /** Takes one shared value (FlowOwnerCollector hands each on). */
    suspend fun onShared(value: Any?) {}

    /** The owner's two workers, which ScopeLauncher launches side by side. */
    suspend fun observe() {}

    suspend fun start() {}

    companion object {
        @JvmStatic
        fun getSharedFlow(owner: FlowOwner): SharedFlow<Any?> = owner.sharedFlow
    }
}

/** Hands each value of an owner's shared flow to the owner. */
class FlowOwnerCollector(private val owner: FlowOwner) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = owner.onShared(value)
}

class Account

class AccountResponse

/** Where error reports go: the webhook the setting `lorvenor.webhook` names; none, no report. */
class WebhookConfig {
    private val label: String? = System.getProperty(SETTING)

    companion object {
        const val SETTING = "lorvenor.webhook"
    }

    fun getLabel(): String? = label
}

/** The input controller of the client, as the scheduler of its actions. */
class InputScheduler(input: InputController, val context: ClientContext) : InputController by input {
    companion object {
        /** The flag KeyCharMapper tests (0 maps the key). */
        @JvmStatic
        fun branchFlag(): Int = 0
    }
}

/** Keeps the last identity the client published. */
object IdentityPublisher {
    @Volatile
    var identity: String? = null
        private set

    @JvmStatic
    fun publish(identity: String) {
        this.identity = identity
    }
}

/** Identity known from the account's own records. */
class Tracker(val downloader: Downloader, val context: ClientContext, val coded: Coded?) {
    fun identity(): String? = (coded as? NamedValue)?.name
}

object Serializers {
    fun create(): (Any?) -> String = { Jsoner.serialize(it) }
}

class ClientState(val context: ClientContext) {
    companion object {
        /** The flag RandomUtils.boundedGaussian tests: non-null resamples until the value is in bounds. */
        @JvmStatic
        fun getContexts(): Array<ApiContext>? = arrayOf()

        /** The flag MenuIndexComparator tests: non-null breaks ties by menu index. */
        @JvmStatic
        fun getApis(): Array<ClientContext>? = arrayOf()
    }
}
class Overlay(val context: ClientContext)
class Renderer(val context: ClientContext)
class MenuHandler(val context: ClientContext)
class EventQueue(val context: ClientContext)
class RuntimeSupport(val context: ClientContext)
class TaskTimer(val context: ClientContext)
class RuntimeScriptLoader(val context: ClientContext)
/** The game clients' proxies: each client's connections go through its own (the selector that does it is installed as the default). */
class ProxyPool(val context: ClientContext) {
    init {
        java.net.ProxySelector.setDefault(ClientProxySelector())
    }
}
class Sampler(val context: ClientContext)
class SlotStore(val context: ClientContext)
class KeyStore(val context: ClientContext)
class Keyboard(val context: ClientContext)
class ClipboardHandler(val context: ClientContext)
class PollTask(val context: ClientContext)
class Reporter(val context: ClientContext, val tasks: PollTask)
class Inventory(val context: ClientContext)
class MouseInput(val context: ClientContext)
class SceneManager(val input: InputController, val context: ClientContext)
class FontLoader(val context: ClientContext)
class ScreenRecorder(val context: ClientContext)
class CursorHandler(val context: ClientContext)
class ChatLog(val context: ClientContext)

// The old event-sink names of the two log calls.
fun Logger.onAdded(data: Any?) = log(LogLevel.INFO, data.toString())
fun Logger.onCleared(data: Any?) = log(LogLevel.ERROR, data.toString())
