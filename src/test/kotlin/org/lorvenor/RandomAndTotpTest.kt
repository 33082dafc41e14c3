package org.lorvenor

import com.warrenstrange.googleauth.GoogleAuthenticator
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RandomAndTotpTest {
    @Test
    fun boundedGaussianStaysInsideItsBounds() {
        repeat(2000) {
            val v = RandomSource.INSTANCE.gaussianBounded(10, 20, 15, 10)
            assertTrue(v in 10..20, "out of bounds: $v")
        }
    }

    @Test
    fun totpCodeIsAcceptedForItsSecret() {
        val secret = GoogleAuthenticator().createCredentials().key
        val code = TotpGenerator.generateCode(secret)
        assertTrue(GoogleAuthenticator().authorize(secret, code.toInt()))
    }
}
