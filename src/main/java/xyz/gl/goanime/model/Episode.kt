package xyz.gl.goanime.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One episode of an anime: [id] is the page URL or key its loader reads the links from. */
@Parcelize
data class Episode(
    var id: String,
    var name: String,
    var host: String? = null,
    var resolution: String? = null,
    var thumbnail: String? = null,
    var isDub: Boolean = false,
    var progress: Int = 0
) : Parcelable
