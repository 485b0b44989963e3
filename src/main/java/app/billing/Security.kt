package app.billing

import android.util.Base64
import java.io.IOException
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks a purchase's signature against the app's base64 RSA public key (SHA1withRSA, as the
 * store signs purchases). An empty key or signature never verifies; a key that can't be read is an
 * IOException.
 */
@Throws(IOException::class)
fun verify(publicKey: String, signedData: String, signature: String): Boolean {
    if (publicKey.isEmpty() || signedData.isEmpty() || signature.isEmpty()) return false
    val key = try {
        // publicKey is the base64 of an X.509 SubjectPublicKeyInfo RSA key.
        KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)))
    } catch (e: Exception) {
        throw IOException("Invalid public key", e)
    }
    return try {
        val verifier = Signature.getInstance("SHA1withRSA")
        verifier.initVerify(key)
        // signedData is checked as its UTF-8 bytes.
        verifier.update(signedData.toByteArray())
        verifier.verify(Base64.decode(signature, Base64.DEFAULT))
    } catch (e: Exception) {
        // Bad base64 or a malformed signature counts as not verified, not as an error.
        false
    }
}
