package org.lorvenor

import com.github.cliftonlabs.json_simple.JsonObject
import com.github.cliftonlabs.json_simple.Jsoner
import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import io.ktor.util.toByteArray
import java.util.Base64
import kotlin.experimental.xor
import org.lorvenor.patch.URLHook

internal class ResponseFetcher(
    private val maxRetries: Int,
    private val request: FetchRequest,
    private val token: String,
    private val payload: String,
) {
    private var retryCount = 0

	suspend fun execute(): Any? {
        var attempt: HttpResponse? = null
        while (retryCount < maxRetries) {
            attempt = send()
            if (attempt.status.isSuccess()) {
                val node = try {
                    val raw = attempt.bodyAsChannel().toByteArray()
                    val blob = decodeBody(raw) ?: return StatusResult(attempt.status.value, decodeString(-10379, -5990))
                    Jsoner.deserialize(String(blob, Charsets.UTF_8)) as JsonObject
                } catch (e: Exception) {
                    return ValueBox(request.wrap(JsonObject()))
                }
                return ValueBox(request.wrap(node))
            }
            // Server errors are retried with a growing delay, anything else ends the loop
            if (attempt.status.value in 500 until 600) {
                Thread.sleep(200L * (retryCount + 1))
                retryCount++
            } else {
                break
            }
        }
        val code = attempt?.status?.value
        val text = attempt?.bodyAsText() ?: ""
        if (text.contains(decodeString(-10369, -13836))) {
            val cfg = Jsoner.deserialize(text) as JsonObject
            return StatusResult(code, cfg[decodeString(-10377, 15134)] as String)
        }
        return StatusResult(code, null)
    }

    private suspend fun send(): HttpResponse {
        val client = ClientProvider.client()
        val httpRequest = HttpRequestBuilder().apply {
            url(URLHook.hookUrl(decodeString(-10384, -27764)))
            header(decodeString(-10378, 25695), token)
            header(decodeString(-10381, 25134), decodeString(-10373, -12825) + payload)
            method = HttpMethod.Post
            timeout(TimeoutConfigurer)

            val js = request.bodyJson()?.asText() ?: decodeString(-10382, -28577)
            val encoded = Base64.getEncoder().encodeToString(js.toByteArray(Charsets.UTF_8))
            val envelope = EnvelopeRequest(request.name(), encoded, EnvironmentInfo.current.identifier(), payload)
            val json = Jsoner.serialize(envelope)

            // Body is the reversed, XOR-masked JSON framed by a 3-byte prefix and a 1-byte suffix
            val framed = json.toByteArray(Charsets.UTF_8).toMutableList().reversed()
                .map { it xor 5.toByte() }
                .map { it xor 0xF3.toByte() }
                .map { it xor 0xC3.toByte() }
                .toMutableList()
            framed.add(0, 96.toByte())
            framed.add(0, 68.toByte())
            framed.add(0, 21.toByte())
            framed.add((-33).toByte())
            setBody(framed.toByteArray())
        }
        return HttpStatement(httpRequest, client).execute()
    }

    private fun decodeBody(body: ByteArray): ByteArray? {
        val header = body.take(3)
        if (header[0] != 21.toByte()) return null
        if (header[1] != 68.toByte()) return null
        if (header[2] != 96.toByte()) return null
        if (body.last() != (-33).toByte()) return null
        val payload = body.toList().takeLast(body.size - 3).toMutableList()
        payload.removeLast()
        return payload.reversed()
            .map { it xor 5.toByte() }
            .map { it xor 0xF3.toByte() }
            .map { it xor 0xC3.toByte() }
            .toByteArray()
    }

    companion object {
        private val stringKeys = intArrayOf(
            96, 6, 240, 225, 131, 174, 61, 39, 236, 190,
            49, 108, 207, 203, 32, 97, 57, 159, 37, 2,
            18, 235, 101, 106, 165, 183, 62, 197, 116, 151,
            156, 162, 247, 202, 82, 153, 136, 114, 158, 244,
            0, 31, 81, 19, 99, 93, 164, 113, 184, 224,
            80, 210, 63, 109, 133, 214, 67, 120, 22, 90,
            251, 42, 200, 228, 54, 209, 52, 56, 208, 192,
            83, 147, 189, 150, 254, 40, 87, 141, 199, 198,
            102, 173, 229, 234, 84, 188, 137, 95, 194, 245,
            193, 179, 128, 11, 4, 185, 60, 117, 122, 140,
            16, 71, 146, 144, 218, 206, 127, 98, 223, 107,
            212, 170, 138, 204, 100, 219, 58, 143, 157, 10,
            74, 118, 79, 29, 23, 132, 72, 187, 3, 47,
            255, 175, 241, 85, 48, 196, 213, 76, 215, 7,
            9, 149, 24, 126, 68, 167, 51, 44, 105, 233,
            253, 246, 75, 77, 160, 15, 178, 191, 238, 28,
            73, 45, 94, 180, 249, 182, 35, 130, 50, 27,
            55, 145, 205, 168, 201, 124, 169, 13, 129, 172,
            34, 64, 1, 230, 92, 36, 242, 252, 30, 217,
            14, 111, 239, 220, 53, 211, 41, 176, 86, 125,
            25, 186, 155, 221, 104, 248, 135, 38, 43, 88,
            123, 139, 161, 21, 171, 250, 89, 177, 69, 33,
            243, 152, 66, 112, 12, 119, 103, 226, 59, 8,
            237, 17, 115, 110, 70, 121, 46, 232, 134, 5,
            181, 26, 20, 142, 91, 65, 148, 78, 163, 195,
            227, 166, 216, 222, 154, 231
        )
		private val encryptedStrings = arrayOfNulls<String>(15)
		private val decodedStrings = arrayOfNulls<String>(15)

        init {
            val count = unpackStrings("", 15, 49, 0)
            unpackStrings("", 14, 13, count)
        }

        // Splits a blob of length-prefixed segments into the string table, removing each segment's mask
        private fun unpackStrings(data: String, firstLength: Int, key: Int, start: Int): Int {
            val mask = intArrayOf(35, 28, 72, 26, 68, 56, 78)
            var count = start
            var length = firstLength
            var index = -1
            if (data.length > 0)
            while (true) {
                index++
                val chars = data.substring(index, index + length).toCharArray()
                for (j in chars.indices) {
                    chars[j] = (chars[j].code xor (key xor mask[j % 7])).toChar()
                }
                encryptedStrings[count++] = String(chars).intern()
                index += length
                if (index >= data.length) {
                    return count
                }
                length = data[index].code
            }
            return count
        }

		private fun decodeString(id: Int, seed: Int): String {
			val index = (id xor 0xffffd777.toInt()) and 0xffff
			if (encryptedStrings[index] == null) return ""
			if (decodedStrings[index] == null) {
				val chars = encryptedStrings[index]!!.toCharArray()
				val base = stringKeys[chars[0].code and 0xff]
				var low = (seed and 0xff) - base
				if (low < 0) {
					low += 256
				}
				var high = ((seed and 0xffff) ushr 8) - base
				if (high < 0) {
					high += 256
				}
				for (j in chars.indices) {
					if (j % 2 == 0) {
						chars[j] = (chars[j].code xor low).toChar()
						low = (((low ushr 3) or (low shl 5)) xor chars[j].code) and 0xff
					} else {
						chars[j] = (chars[j].code xor high).toChar()
						high = (((high ushr 3) or (high shl 5)) xor chars[j].code) and 0xff
					}
				}
				decodedStrings[index] = String(chars).intern()
			}
			return decodedStrings[index]!!
		}
    }
}
