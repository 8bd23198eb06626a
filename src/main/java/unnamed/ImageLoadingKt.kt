package unnamed

import android.widget.ImageView
import androidx.annotation.DrawableRes

fun ImageView.loadImage(link: String) {

    x4.t(context)
        .p(link)
        .a(
            (cd().c() as cd)
                .f(x6.a)
        )
        .y0(va().f())
        .r0(this)
}

fun ImageView.loadImageWithPlaceholder(link: String, @DrawableRes placeholder: Int, @DrawableRes error: Int) {

    x4.t(context)
        .p(link)
        .a(
            (cd().c()
                .f(x6.a)
                .h(placeholder) as cd)
                .S(error)
        )
        .y0(va().f())
        .r0(this)
}

/**
 * Here the view supplies only its context. The loaded image goes to bitmapImageViewTarget.
 */
fun ImageView.loadImageInto(link: String, bitmapImageViewTarget: gd) {

    x4.t(context)
        .c()
        .v0(link)
        .a(
            (cd().c() as cd)
                .f(x6.a)
        )
        .o0(bitmapImageViewTarget)
}
