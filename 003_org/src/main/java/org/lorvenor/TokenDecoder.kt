package org.lorvenor

import com.github.cliftonlabs.json_simple.JsonObject
import com.github.cliftonlabs.json_simple.Jsoner
import java.util.Base64

object TokenDecoder {

    @JvmStatic
    fun decode(tokenString: String) = decodeToken(tokenString)

    private fun decodeToken(tokenString: String): Token? {
        StringSource.strings()
        // Decode the Base64 token string
        val decodedBytes = Base64.getDecoder().decode(tokenString)

        // Check the three header bytes and the trailing marker byte
        val header = decodedBytes.take(3)
        if (header[0].toInt() != 5) {
            return null
        }
        if (header[1].toInt() != 16) {
            return null
        }
        if (header[2].toInt() != 85) {
            return null
        }
        if (decodedBytes.last().toInt() != 12) {
            return null
        }

        // Take the body between the header and the marker, reverse it and undo the XOR layers
        val tokenStringBodyStartIndex = 3
        val tokenStringBodyBytes = decodedBytes.drop(tokenStringBodyStartIndex).dropLast(1)
            .reversed()
            .map { (it.toInt() xor 0x0f).toByte() }
            .map { (it.toInt() xor 0xf3).toByte() }
            .map { (it.toInt() xor 0xd5).toByte() }

        // Convert the byte array to a string
        val tokenStringBody =
            String(tokenStringBodyBytes.toByteArray(), Charsets.UTF_8)

        // Parse the token details and convert them into a token
        val tokenFields = Jsoner.deserialize(tokenStringBody) as JsonObject

        return Token.TokenConverter.fromMessage(tokenFields)
    }
}
