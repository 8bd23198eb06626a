/*
 * Caches objects in Paper's default book under MD5-hashed keys, with a timestamp entry kept beside
 * each value. saveCached writes the value and then the current time under the hash of the key plus
 * "_at". isExpired reads that timestamp back through loadCached, and put/get wrap the same calls.
 */
package unnamed

import io.paperdb.Paper

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object PaperCache {
    /**
     * Stores [object] under the hashed [key] and records the time it was saved.
     *
     * @param key    the key of the cache
     * @param object the object to cache
     */
    fun <T : Any> saveCached(key: String, `object`: T) {
        Paper.book()
                .write(hashKey(key), `object`)
        Paper.book()
                .write(hashKey(timestampKey(key)), System.currentTimeMillis())
    }

    fun isExpired(key: String, expiryMillis: Long): Boolean {
        // A key that was never saved reads timestamp 0, so its age equals the current epoch millis
        // and it counts as expired for any smaller expiryMillis.
        return System.currentTimeMillis() - loadCached(timestampKey(key), 0L) > expiryMillis
    }

    fun <T> loadCached(key: String, default: T): T {
        return try {
            // Read failures are logged and turned into default, and a stored null also falls back
            // to default.
            Paper.book().read(hashKey(key), default) ?: default
        } catch (e: Exception) {
            LogUtil.logException(e)
            default
        }

    }

    private fun timestampKey(key: String): String {
        return key + "_at"
    }

    private fun hashKey(key: String): String {
        return md5(key)
    }

    private fun md5(s: String): String {
        try {
            // Create MD5 Hash
            val digest = MessageDigest
                    .getInstance("MD5")
            digest.update(s.toByteArray())
            val messageDigest = digest.digest()

            // Create Hex String
            val hexString = StringBuilder()
            for (aMessageDigest in messageDigest) {
                // Masking with 0xFF reads the byte as unsigned: byte -1 gives "ff", while 0x0a
                // gives "a", which the loop pads to "0a".
                var h = Integer.toHexString((0xFF and aMessageDigest.toInt()))
                while (h.length < 2)
                    h = "0" + h
                hexString.append(h)
            }
            return hexString.toString()

        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        return ""
    }

    /** A null value removes the key. */
    fun <T> put(key: String, value: T?) {
        if (value == null) Paper.book().delete(hashKey(key)) else saveCached(key, value)
    }

    fun <T> get(key: String, default: T): T = loadCached(key, default)
}
