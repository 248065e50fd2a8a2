package solmenia.app.photovault.billing

import android.util.Base64
import solmenia.app.photovault.utils.Logger
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks that a purchase was signed by Google Play for this app.
 */
object Security {
    private const val TAG = "BillingSecurity"
    private const val KEY_FACTORY_ALGORITHM = "RSA"
    /**
     * The test signs with this same algorithm over UTF-8 bytes.
     */
    private const val SIGNATURE_ALGORITHM = "SHA1withRSA"

    /**
     * The app's base64 X.509 public key from the Play Console. It is not in the project and none is
     * made: empty, so no purchase verifies.
     */
    const val BASE_64_ENCODED_PUBLIC_KEY = ""

    /**
     * True only when signature is a valid RSA signature of signedData under base64PublicKey.
     */
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        // Empty inputs are rejected before any crypto work, and the failure is logged.
        if (base64PublicKey.isEmpty() || signedData.isEmpty() || signature.isEmpty()) {
            Logger.e(TAG, "Purchase verification failed: missing data")
            return false
        }
        return try {
            val verifier = Signature.getInstance(SIGNATURE_ALGORITHM)
            verifier.initVerify(generatePublicKey(base64PublicKey))
            // Kotlin's toByteArray uses UTF-8, so the bytes match data signed as UTF-8.
            verifier.update(signedData.toByteArray())
            // A bad base64 signature, a malformed key or a wrong algorithm all throw, and each is
            // caught below as false.
            verifier.verify(Base64.decode(signature, Base64.DEFAULT))
        } catch (e: Exception) {
            Logger.e(TAG, "Purchase verification failed: $e")
            false
        }
    }

    /**
     * The string must be base64 of an X.509 SubjectPublicKeyInfo. Anything else throws
     * InvalidKeySpecException or IllegalArgumentException.
     */
    private fun generatePublicKey(encodedPublicKey: String): PublicKey {
        val decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT)
        return KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(X509EncodedKeySpec(decodedKey))
    }
}
