package unnamed

/** The same address over https. */
fun String.toSecureUrl(): String = replaceFirst(Regex("^http://"), "https://")
