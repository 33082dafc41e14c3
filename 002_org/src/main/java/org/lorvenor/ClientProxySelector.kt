package org.lorvenor

import com.github.cliftonlabs.json_simple.JsonObject
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.util.stream.Stream
import kotlin.jvm.optionals.getOrNull

class ClientProxySelector : ProxySelector() {
	override fun select(uri : URI) : MutableList<Proxy> {
		val nodes = ProxyEntry.configNodes()
		val host = uri.host
		// Log requests to hosts matching either pattern.
		val shouldLog = host!!.contains(decodeString(-30488, 28804)) || (nodes == null && host.contains(decodeString(-30482, 24069)))
		if (shouldLog) {
			val sb = StringBuilder()
			sb.append(decodeString(-30491, -19712))
			sb.append(Thread.currentThread().name)
			sb.append(decodeString(-30483, -7477));
			sb.append(uri.host)
			sb.append(uri.path)
			println(sb.toString())
		}

		val walker = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
		val frame = walker.walk    { findClientFrame(it) }
		val proxyLoader = walker.walk { findProxyClassLoader(it) }
		val loaderContext: ProxyContext? = if (nodes == null && proxyLoader == null) {
			null
		} else {
			proxyLoader!!.context()
		}
		// The thread-bound context wins over the caller's loader context; the loader registry is the last resort.
		val threadContext: ProxyContext? = ProxyContextHolder.shared.threadContext().get()
		val entry: ProxyEntry? = when {
			nodes != null          -> threadContext!!.entry()
			threadContext != null  -> threadContext.entry()
			loaderContext != null  -> loaderContext.entry()
			else                   -> lookupEntry(frame, nodes)
		}
		if (nodes == null) {
			if (entry == null) return noProxy(nodes)
			ProxyCache.entries()[uri.host + uri.port] = entry
		}
		// Only hosts matching either pattern are routed through the SOCKS proxy.
		val proxySocks = host.contains(decodeString(-30484, 19061)) || (nodes == null && host.contains(decodeString(-30494, 19728)))
		if (!proxySocks) return noProxy(nodes)
		return mutableListOf(Proxy(Proxy.Type.SOCKS, InetSocketAddress(entry!!.host(), entry.port())))
	}

	override fun connectFailed(uri : URI, sa : SocketAddress?, ioe : IOException?) {
		val nodes = ProxyEntry.configNodes()
		val walker = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
		val frame = walker.walk { findClientFrameOnFailure(it) } ?: return
		val host = uri.host
		if (!(host!!.contains(decodeString(-30484, 19061)) || (nodes == null && host.contains(decodeString(-30494, 19728))))) return
		// Callbacks are keyed by the hash of the calling class's loader.
		val callbacks = LoaderRegistry.shared.callbacks()
		val loader    = if (nodes != null) null else frame.declaringClass?.classLoader
		val callback = callbacks[loader?.hashCode() ?: 0]
		if (nodes != null || callback == null) return
		callback.handle(decodeString(-30495, -31359))
	}

	companion object {
		@JvmField
		var maxRetries : Int = 0

		private val encodedStrings : Array<String?>
		private val decodedStrings : Array<String?>

		// Builds the encoded string table read by decodeString.
		init {
			val strings = arrayOfNulls<String>(13)
			var count = 0
			var data = ""
			var dataLength = data.length
			var chunkLength = 12
			var offset = -1
			var mask = 11
			var firstTable = true
			if (data.length > 0) {
			offset++
			var chunk = data.substring(offset, offset + chunkLength)
			while (true) {
				val chars = chunk.toCharArray()
				var index = 0
				do {
					val salt = when (index % 7) {
						0 -> 122
						1 -> 87
						2 -> 103
						3 -> 89
						4 -> 111
						5 -> 104
						else -> 76
					}
					chars[index] = (chars[index].code xor (mask xor salt)).toChar()
					index++
				} while (chars.size > index)
				strings[count++] = String(chars).intern()
				offset += chunkLength
				if (offset < dataLength) {
					chunkLength = data[offset].code
				} else if (firstTable) {
					data = ""
					dataLength = data.length
					chunkLength = 5
					offset = -1
					mask = 14
					firstTable = false
				} else {
					break
				}
				offset++
				chunk = data.substring(offset, offset + chunkLength)
			}
			}
			encodedStrings = strings
			decodedStrings = arrayOfNulls(13)
		}

		private fun noProxy(nodes : Array<JsonObject>?) : MutableList<Proxy> {
			val p : MutableList<Proxy> = mutableListOf(Proxy.NO_PROXY)
			if (nodes != null) {
				val write = !ProxyFlag.flag();
				ProxyFlag.setFlag(write)
			}
			return p
		}

		/** Looks up the proxy entry registered for the loader of the frame's declaring class. */
		private fun lookupEntry(frame : StackWalker.StackFrame?, nodes : Array<JsonObject>?) : ProxyEntry? {
			if (frame == null) return null
			val entries = LoaderRegistry.shared.entries()
			val loader = if (nodes != null) null else frame.declaringClass?.classLoader
			return entries[loader?.hashCode() ?: 0]
		}

		/** True while the frame's declaring class is not loaded by a ClientClassLoader. */
		private fun isOutsideClientLoader(frame : StackWalker.StackFrame) : Boolean {
			val nodes = ProxyEntry.configNodes()
			val cl = if (nodes != null) null else frame.declaringClass?.classLoader
			val isClientLoader= cl is ClientClassLoader
			return if (nodes != null) isClientLoader else !isClientLoader
		}

		/** Same test as isOutsideClientLoader, used by connectFailed. */
		private fun isOutsideClientLoaderOnFailure(frame : StackWalker.StackFrame) : Boolean {
			val nodes = ProxyEntry.configNodes()
			val cl = if (nodes != null) null else frame.declaringClass?.classLoader
			val isClientLoader= cl is ClientClassLoader
			return if (nodes != null) isClientLoader else !isClientLoader
		}

		/** True while the frame's declaring class is not loaded by a ProxyClassLoader. */
		private fun isOutsideProxyLoader(frame : StackWalker.StackFrame) : Boolean {
			val nodes = ProxyEntry.configNodes()
			val cl = if (nodes != null) null else frame.declaringClass?.classLoader
			val isProxyLoader = cl is ProxyClassLoader
			return if (nodes != null) isProxyLoader else !isProxyLoader
		}

		/** Returns the ProxyClassLoader of the first stack frame loaded by one, or null. */
		private fun findProxyClassLoader(stream : Stream<StackWalker.StackFrame>) : ProxyClassLoader? {
			val nodes = ProxyEntry.configNodes()
			if (nodes != null) return null
			val frame = stream.dropWhile { isOutsideProxyLoader(it) }.findAny().getOrNull()
			return frame?.declaringClass?.classLoader as? ProxyClassLoader
		}

		/** Returns the first stack frame whose declaring class is loaded by a ClientClassLoader. */
		private fun findClientFrame(stream : Stream<StackWalker.StackFrame>) : StackWalker.StackFrame? {
			return stream.dropWhile { isOutsideClientLoader(it) }.findAny().getOrNull()
		}

		/** Returns the first stack frame whose declaring class is loaded by a ClientClassLoader. */
		private fun findClientFrameOnFailure(stream : Stream<StackWalker.StackFrame>) : StackWalker.StackFrame? {
			return stream.dropWhile { isOutsideClientLoaderOnFailure(it) }.findAny().getOrNull()
		}

		private fun decodeString(id : Int, key : Int) : String {
			val slot = (id xor 0xffff88e4.toInt()) and 0xffff
			if (encodedStrings[slot] == null) return ""
			if (decodedStrings[slot] == null) {
				val chars = encodedStrings[slot]!!.toCharArray()
				val base = when((chars[0].code and 0xff).toChar()) {
				0.toChar() -> 146
				1.toChar() -> 219
				2.toChar() -> 214
				3.toChar() -> 54
				4.toChar() -> 147
				5.toChar() -> 55
				6.toChar() -> 67
				7.toChar() -> 7
				8.toChar() -> 9
				9.toChar() -> 233
				10.toChar() -> 89
				11.toChar() -> 30
				12.toChar() -> 6
				13.toChar() -> 101
				14.toChar() -> 27
				15.toChar() -> 4
				16.toChar() -> 34
				17.toChar() -> 0
				18.toChar() -> 163
				19.toChar() -> 240
				20.toChar() -> 225
				21.toChar() -> 148
				22.toChar() -> 2
				23.toChar() -> 107
				24.toChar() -> 244
				25.toChar() -> 176
				26.toChar() -> 64
				27.toChar() -> 159
				28.toChar() -> 181
				29.toChar() -> 127
				30.toChar() -> 122
				31.toChar() -> 235
				32.toChar() -> 138
				33.toChar() -> 172
				34.toChar() -> 130
				35.toChar() -> 141
				36.toChar() -> 192
				37.toChar() -> 139
				38.toChar() -> 50
				39.toChar() -> 184
				40.toChar() -> 190
				41.toChar() -> 85
				42.toChar() -> 158
				43.toChar() -> 28
				44.toChar() -> 70
				45.toChar() -> 241
				46.toChar() -> 12
				47.toChar() -> 59
				48.toChar() -> 254
				49.toChar() -> 18
				50.toChar() -> 3
				51.toChar() -> 74
				52.toChar() -> 182
				53.toChar() -> 87
				54.toChar() -> 109
				55.toChar() -> 82
				56.toChar() -> 189
				57.toChar() -> 168
				58.toChar() -> 133
				59.toChar() -> 118
				60.toChar() -> 220
				61.toChar() -> 208
				62.toChar() -> 171
				63.toChar() -> 202
				64.toChar() -> 91
				65.toChar() -> 199
				66.toChar() -> 150
				67.toChar() -> 210
				68.toChar() -> 97
				69.toChar() -> 63
				70.toChar() -> 165
				71.toChar() -> 69
				72.toChar() -> 76
				73.toChar() -> 227
				74.toChar() -> 134
				75.toChar() -> 218
				76.toChar() -> 169
				77.toChar() -> 128
				78.toChar() -> 194
				79.toChar() -> 231
				80.toChar() -> 100
				81.toChar() -> 152
				82.toChar() -> 36
				83.toChar() -> 32
				84.toChar() -> 197
				85.toChar() -> 155
				86.toChar() -> 195
				87.toChar() -> 167
				88.toChar() -> 8
				89.toChar() -> 126
				90.toChar() -> 114
				91.toChar() -> 238
				92.toChar() -> 79
				93.toChar() -> 11
				94.toChar() -> 45
				95.toChar() -> 83
				96.toChar() -> 20
				97.toChar() -> 99
				98.toChar() -> 56
				99.toChar() -> 102
				100.toChar() -> 53
				101.toChar() -> 204
				102.toChar() -> 48
				103.toChar() -> 16
				104.toChar() -> 39
				105.toChar() -> 201
				106.toChar() -> 226
				107.toChar() -> 37
				108.toChar() -> 224
				109.toChar() -> 120
				110.toChar() -> 177
				111.toChar() -> 78
				112.toChar() -> 216
				113.toChar() -> 153
				114.toChar() -> 66
				115.toChar() -> 215
				116.toChar() -> 203
				117.toChar() -> 249
				118.toChar() -> 174
				119.toChar() -> 22
				120.toChar() -> 98
				121.toChar() -> 41
				122.toChar() -> 164
				123.toChar() -> 129
				124.toChar() -> 156
				125.toChar() -> 149
				126.toChar() -> 237
				127.toChar() -> 15
				128.toChar() -> 92
				129.toChar() -> 61
				130.toChar() -> 17
				131.toChar() -> 119
				132.toChar() -> 253
				133.toChar() -> 132
				134.toChar() -> 44
				135.toChar() -> 90
				136.toChar() -> 21
				137.toChar() -> 245
				138.toChar() -> 247
				139.toChar() -> 179
				140.toChar() -> 38
				141.toChar() -> 23
				142.toChar() -> 65
				143.toChar() -> 110
				144.toChar() -> 52
				145.toChar() -> 108
				146.toChar() -> 103
				147.toChar() -> 124
				148.toChar() -> 250
				149.toChar() -> 243
				150.toChar() -> 198
				151.toChar() -> 162
				152.toChar() -> 200
				153.toChar() -> 252
				154.toChar() -> 105
				155.toChar() -> 111
				156.toChar() -> 96
				157.toChar() -> 13
				158.toChar() -> 136
				159.toChar() -> 24
				160.toChar() -> 183
				161.toChar() -> 151
				162.toChar() -> 222
				163.toChar() -> 145
				164.toChar() -> 230
				165.toChar() -> 26
				166.toChar() -> 248
				167.toChar() -> 246
				168.toChar() -> 113
				169.toChar() -> 116
				170.toChar() -> 157
				171.toChar() -> 31
				172.toChar() -> 25
				173.toChar() -> 229
				174.toChar() -> 14
				175.toChar() -> 140
				176.toChar() -> 221
				177.toChar() -> 223
				178.toChar() -> 71
				179.toChar() -> 144
				180.toChar() -> 166
				181.toChar() -> 161
				182.toChar() -> 106
				183.toChar() -> 29
				184.toChar() -> 81
				185.toChar() -> 135
				186.toChar() -> 191
				187.toChar() -> 68
				188.toChar() -> 187
				189.toChar() -> 206
				190.toChar() -> 212
				191.toChar() -> 160
				192.toChar() -> 72
				193.toChar() -> 232
				194.toChar() -> 239
				195.toChar() -> 112
				196.toChar() -> 178
				197.toChar() -> 213
				198.toChar() -> 205
				199.toChar() -> 46
				200.toChar() -> 251
				201.toChar() -> 234
				202.toChar() -> 217
				203.toChar() -> 51
				204.toChar() -> 43
				205.toChar() -> 35
				206.toChar() -> 255
				207.toChar() -> 123
				208.toChar() -> 180
				209.toChar() -> 47
				210.toChar() -> 33
				211.toChar() -> 121
				212.toChar() -> 173
				213.toChar() -> 80
				214.toChar() -> 186
				215.toChar() -> 57
				216.toChar() -> 125
				217.toChar() -> 5
				218.toChar() -> 142
				219.toChar() -> 49
				220.toChar() -> 131
				221.toChar() -> 94
				222.toChar() -> 19
				223.toChar() -> 95
				224.toChar() -> 84
				225.toChar() -> 196
				226.toChar() -> 86
				227.toChar() -> 170
				228.toChar() -> 58
				229.toChar() -> 60
				230.toChar() -> 42
				231.toChar() -> 115
				232.toChar() -> 137
				233.toChar() -> 77
				234.toChar() -> 40
				235.toChar() -> 236
				236.toChar() -> 193
				237.toChar() -> 62
				238.toChar() -> 209
				239.toChar() -> 175
				240.toChar() -> 211
				241.toChar() -> 88
				242.toChar() -> 242
				243.toChar() -> 185
				244.toChar() -> 93
				245.toChar() -> 73
				246.toChar() -> 10
				247.toChar() -> 104
				248.toChar() -> 75
				249.toChar() -> 207
				250.toChar() -> 188
				251.toChar() -> 154
				252.toChar() -> 1
				253.toChar() -> 143
				254.toChar() -> 117
				else -> 228
			}
				var low = (key and 0xff) - base
				if (low < 0) {
					low += 256
				}
				var high = ((key and 0xffff) ushr 8) - base
				if (high < 0) {
					high += 256
				}
				for (index in chars.indices) {
					if (index % 2 == 0) {
						chars[index] = (chars[index].code xor low).toChar()
						low = (((low ushr 3) or (low shl 5)) xor chars[index].code) and 0xff
					} else {
						chars[index] = (chars[index].code xor high).toChar()
						high = (((high ushr 3) or (high shl 5)) xor chars[index].code) and 0xff
					}
				}
				decodedStrings[slot] = String(chars).intern()
			}
			return decodedStrings[slot]!!
		}
	}
}
