package unnamed

/** The app's settings (being completed: defaults from the bundled asset, overridable per run). */
object AppConfig {
    private val values = HashMap<String, String>()

    fun getString(key: String): String = values[key] ?: ""
}
