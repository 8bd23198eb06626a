/*
 * Extensions that load a URL into an ImageView with Glide, center-cropped and disk-cached under
 * DiskCacheStrategy.ALL, which keeps both the downloaded data and the transformed result. Two of
 * them draw into the view itself with a cross-fade. The third decodes a bitmap and hands it to a
 * caller's target.
 */
package unnamed

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget

fun ImageView.loadImage(link: String) {

    Glide.with(context)
        .load(link)
        .apply(
            RequestOptions().centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
        )
        .transition(DrawableTransitionOptions().crossFade())
        .into(this)
}

fun ImageView.loadImageWithPlaceholder(link: String, @DrawableRes placeholder: Int, @DrawableRes error: Int) {

    // The placeholder shows while the request runs, and the error drawable replaces it when
    // loading fails.
    Glide.with(context)
        .load(link)
        .apply(
            RequestOptions().centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(placeholder)
                .error(error)
        )
        .transition(DrawableTransitionOptions().crossFade())
        .into(this)
}

/**
 * Here the view supplies only its context. The loaded image goes to bitmapImageViewTarget.
 */
fun ImageView.loadImageInto(link: String, bitmapImageViewTarget: BitmapImageViewTarget) {

    // asBitmap is needed because a BitmapImageViewTarget takes a Bitmap, not a Drawable.
    Glide.with(context)
        .asBitmap()
        .load(link)
        .apply(
            RequestOptions().centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
        )
        .into(bitmapImageViewTarget)
}
