/*
 * Turns a Base64 string into a Config. The header bytes select one of two xor masks, the body is
 * unwrapped, and the resulting UTF-8 JSON object is handed to Config.fromNode. An unrecognised
 * header yields null instead of an exception.
 */
package org.lorvenor

import com.github.cliftonlabs.json_simple.JsonObject
import com.github.cliftonlabs.json_simple.Jsoner
import java.util.Base64
import kotlin.experimental.xor

object ConfigDecoder {
    private val nullMessage: String = buildString {
        val raw = "".toCharArray()
        val n = 7
        val k = intArrayOf(114, 102, 70, 107, 81, 100, 5)
        repeat(raw.size) { i -> raw[i] = (raw[i].code xor 87 xor k[i % n]).toChar() }
        append(raw)
    }.intern()

    private fun decodeConfig(data: String): Config? {
        val raw = Base64.getDecoder().decode(data)
        val keyString = KeyProvider.key()
        // A payload is a three-byte header, the reversed and xor-masked body, and a 0x0C trailer
        val payload = when {
            // Xor order does not matter, so each branch is one combined mask, e.g. 0x68 xor 0xC6
            // xor 0x11 = 0xBF.
            raw.hasHeader(0x62, 0xD1.toByte(), 0x38) -> raw.reverseXor(0x68.toByte(), 0xC6.toByte(), 0x11)
            raw.hasHeader(0x05, 0x10, 0x55) -> raw.reverseXor(0x0F.toByte(), 0xF3.toByte(), 0xD5.toByte())
            else -> null
        } ?: return null
        val text = String(payload, Charsets.UTF_8)
        // A null result throws here, and a JSON value that is not an object fails the cast below.
        val node = Jsoner.deserialize(text) ?: throw NullPointerException(nullMessage)
        return Config.fromNode(node as JsonObject)
    }

    /**
     * Inputs shorter than three bytes throw on indexing instead of returning false.
     */
    private fun ByteArray.hasHeader(b0: Byte, b1: Byte, b2: Byte): Boolean {
        return this[0] == b0 &&
            this[1] == b1 &&
            this[2] == b2 &&
            this.last() == 0x0C.toByte()
    }

    /**
     * The slice drops the header and trailer, so a four-byte input gives an empty body.
     */
    private fun ByteArray.reverseXor(
        x0: Byte,
        x1: Byte,
        x2: Byte,
    ): ByteArray = copyOfRange(3, size - 1)
        .reversed()
        .map { it xor x0 }
        .map { it xor x1 }
        .map { it xor x2 }
        .toByteArray()

    /**
     * Lets Java callers invoke this without going through INSTANCE.
     */
    @JvmStatic
    fun parse(input: String): Config? {
        return decodeConfig(input)
    }
}
