// Stand-in for Firebase Storage (com.google.firebase.storage), a Google server that is not rebuilt: a
// reference names an object by bucket and path, and its bytes are read from the folder or address that
// the system property "firebase.storage.url" names, as <url>/<bucket>/<path>.
package com.google.firebase.storage

import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.net.URLDecoder

class FirebaseStorage private constructor() {

    /** Takes gs://<bucket>/<path> or https://firebasestorage.googleapis.com/v0/b/<bucket>/o/<path>. */
    fun getReferenceFromUrl(fullUrl: String): StorageReference {
        GS.matchEntire(fullUrl)?.let { return StorageReference(it.groupValues[1], it.groupValues[2]) }
        HTTPS.matchEntire(fullUrl)?.let {
            return StorageReference(it.groupValues[1], URLDecoder.decode(it.groupValues[2], "UTF-8"))
        }
        throw IllegalArgumentException("The storage Uri could not be parsed: $fullUrl")
    }

    companion object {
        const val URL_PROPERTY = "firebase.storage.url"
        private val GS = Regex("gs://([^/]+)/?(.*)")
        private val HTTPS = Regex("https://firebasestorage\\.googleapis\\.com/v0/b/([^/]+)/o/([^?]*).*")
        private val instance = FirebaseStorage()

        /**
         * Returns the one instance with no FirebaseApp; the real getInstance throws
         * IllegalStateException when the default app is not initialised.
         */
        @JvmStatic
        fun getInstance() = instance
    }
}

data class StorageReference(val bucket: String, val path: String) {
    fun openStream(): InputStream {
        val base = System.getProperty(FirebaseStorage.URL_PROPERTY)
            ?: throw IOException("${FirebaseStorage.URL_PROPERTY} is not set")
        return URL("${base.trimEnd('/')}/$bucket/$path").openStream()
    }
}
