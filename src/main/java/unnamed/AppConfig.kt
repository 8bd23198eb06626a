package unnamed

/** The app's settings under the name some callers use (see AppSettings). */
typealias AppConfig = AppSettings
