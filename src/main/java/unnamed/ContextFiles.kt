/*
 * Shorthand for the app's top-level external files directory, requested with a null type.
 */
package unnamed

import android.content.Context

import java.io.File

fun Context.getExternalFilesDir(): File? = getExternalFilesDir(null)
