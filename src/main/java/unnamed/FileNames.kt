/*
 * Gives a file's name up to its last dot, so "a.tar.gz" yields "a.tar" and a name without a dot
 * stays whole.
 */
package unnamed

import java.io.File

val File.nameWithoutExtension: String
    get() = name.substringBeforeLast(".")
