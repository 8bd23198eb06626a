/*
 * The suppression lets this file use the internal Failure class of kotlin.Result, to build failed
 * results and rethrow their exception.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

fun failure(exception: Throwable): Any =
    kotlin.Result.Failure(exception)

fun throwOnFailure(result: Any?) {
    if (result is kotlin.Result.Failure) throw result.exception
}
