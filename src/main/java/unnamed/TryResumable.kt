package unnamed

internal interface TryResumable<T> : NodeParent {

    fun tryResumeWithException(exception: Throwable): Boolean
    /**
     * Each returns a Boolean telling the caller whether the resume took place.
     */
    fun tryResume(token: T): Boolean
}
