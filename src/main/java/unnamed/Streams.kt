/*
 * Reads a whole stream as one string; an empty stream yields an empty string.
 */
package unnamed

import java.io.InputStream
import java.util.Scanner

fun InputStream.readStream(): String {
    val s = Scanner(this).useDelimiter("\\A")
    return if (s.hasNext()) s.next() else ""
}
