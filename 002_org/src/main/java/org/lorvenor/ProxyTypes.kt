package org.lorvenor

import com.github.cliftonlabs.json_simple.JsonObject
import java.net.URL

/** A SOCKS proxy a game client's connections go through. */
class ProxyEntry(private val host: String, private val port: Int) {
    fun host(): String = host

    fun port(): Int = port

    companion object {
        /** Only null-tested by [ClientProxySelector]; it is always null. */
        @JvmStatic
        fun configNodes(): Array<JsonObject>? = null
    }
}

/** A flag [ClientProxySelector] flips when it answers "no proxy" while [ProxyEntry.configNodes] is set (it never is). */
object ProxyFlag {
    private var flag = false

    @JvmStatic
    fun flag(): Boolean = flag

    @JvmStatic
    fun setFlag(value: Boolean) {
        flag = value
    }
}

/** The proxy a piece of work runs under: the per-thread state that [ThreadContext] keeps. */
class ThreadState(private val entry: ProxyEntry?) {
    fun entry(): ProxyEntry? = entry
}

/** [ThreadState] as [ClientProxySelector] names it. */
typealias ProxyContext = ThreadState

/** The proxy context bound to the current thread, which wins over the caller's loader: [ThreadContext]'s. */
class ProxyContextHolder {
    fun threadContext(): ThreadLocal<ThreadState> = ThreadContext.INSTANCE.threadLocal

    companion object {
        @JvmField val shared = ProxyContextHolder()
    }
}

/** The proxy each host and port was last given. */
object ProxyCache {
    private val entries = java.util.concurrent.ConcurrentHashMap<String, ProxyEntry>()

    fun entries(): MutableMap<String, ProxyEntry> = entries
}

/** Told when a connection through a client's proxy fails. */
fun interface ProxyFailureCallback {
    fun handle(message: String)
}

/** The proxy and the failure callback of each game client, keyed by the hash of the client's class loader. */
class LoaderRegistry {
    private val entries = java.util.concurrent.ConcurrentHashMap<Int, ProxyEntry>()
    private val callbacks = java.util.concurrent.ConcurrentHashMap<Int, ProxyFailureCallback>()

    fun entries(): MutableMap<Int, ProxyEntry> = entries

    fun callbacks(): MutableMap<Int, ProxyFailureCallback> = callbacks

    companion object {
        @JvmField val shared = LoaderRegistry()
    }
}

/**
 * The class loader of one game client: it defines the client's classes (through the byte transform, which
 * leaves them as they are) and registers the client's proxy, so the connections its classes open use it.
 */
open class ClientClassLoader(urls: Array<URL>, parent: ClassLoader?, proxy: ProxyEntry?, onFailure: ProxyFailureCallback? = null) :
    ByteTransformingClassLoader(urls, parent) {
    init {
        proxy?.let { LoaderRegistry.shared.entries()[hashCode()] = it }
        onFailure?.let { LoaderRegistry.shared.callbacks()[hashCode()] = it }
    }

    override fun transform(name: String, bytes: ByteArray): ByteArray = bytes
}

/** A class loader whose classes run under one proxy context. */
open class ProxyClassLoader(urls: Array<URL>, parent: ClassLoader?, private val context: ProxyContext) :
    java.net.URLClassLoader(urls, parent) {
    fun context(): ProxyContext = context
}
