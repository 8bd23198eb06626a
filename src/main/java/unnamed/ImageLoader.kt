package unnamed

/** The image loader the settings profile row uses: Glide, its custom target and transition. */
typealias ImageLoader = com.bumptech.glide.Glide
typealias ImageTarget<T> = com.bumptech.glide.request.target.CustomTarget<T>
typealias ImageTransition<T> = com.bumptech.glide.request.transition.Transition<T>
