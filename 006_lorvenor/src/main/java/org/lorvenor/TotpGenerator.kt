/*
 * Turns a shared secret into its current time-based one-time code, as six-digit text.
 */
package org.lorvenor

import com.warrenstrange.googleauth.GoogleAuthenticator

object TotpGenerator {
    private val authenticator = GoogleAuthenticator()

    fun generateCode(secret: String): String {
        val code = authenticator.getTotpPassword(secret)
        // Pads with zeros, so 42 becomes 000042.
        return "%06d".format(code)
    }
}
