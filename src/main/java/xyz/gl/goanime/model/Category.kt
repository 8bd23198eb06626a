package xyz.gl.goanime.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import xyz.gl.goanime.api.AnimeSource

/** The background and text colours a category chip is drawn with. */
@Parcelize
data class CategoryColor(val backgroundColor: Int, val textColor: Int) : Parcelable

@Parcelize
data class Category(
    var url: String,
    var name: String,
    var color: CategoryColor,
    var source: AnimeSource = AnimeSource.ANIMEHAY
) : Parcelable
