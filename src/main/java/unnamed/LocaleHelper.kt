/*
 * Builds a context whose resources resolve in a chosen language.
 */
package unnamed

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocaleHelper {

    /** A context whose resources use the given language. */
    fun wrapContext(context: Context, language: String): Context {
        // This is a copy, so the given context's own configuration is left unchanged.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Locale(language))
        return context.createConfigurationContext(configuration)
    }
}
