// Stand-in for Google Play services Tasks (com.google.android.gms.tasks), which no registry reachable
// here serves: a result that completes once, with listeners run on the main Looper.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

fun interface Continuation<TResult, TContinuationResult> {
    fun then(task: Task<TResult>): TContinuationResult
}

open class Task<T> internal constructor() {
    private var complete = false
    private var value: T? = null
    private var failure: Exception? = null
    private val pending = mutableListOf<(Task<T>) -> Unit>()

    val isComplete: Boolean
        get() = complete

    /**
     * There is no cancellation here, unlike the library's Task, where a canceled task is complete
     * but not successful.
     */
    val isSuccessful: Boolean
        get() = complete && failure == null

    val exception: Exception?
        get() = failure

    /** The result of a successful task; a failed one throws its exception wrapped. */
    val result: T
        get() {
            check(complete) { "Task is not yet complete" }
            // Throws a plain RuntimeException here; the library throws RuntimeExecutionException,
            // a subclass, so catch blocks for that type miss this one.
            failure?.let { throw RuntimeException(it) }
            @Suppress("UNCHECKED_CAST")
            return value as T
        }

    internal fun setResult(result: T) = finish(result, null)

    internal fun setException(e: Exception) = finish(null, e)

    private fun finish(result: T?, e: Exception?) {
        check(!complete) { "Task is already complete" }
        value = result
        failure = e
        complete = true
        val toRun = pending.toList()
        pending.clear()
        toRun.forEach { post(it) }
    }

    private fun post(action: (Task<T>) -> Unit) {
        Handler(Looper.getMainLooper()).post { action(this) }
    }

    private fun whenComplete(action: (Task<T>) -> Unit) {
        if (complete) post(action) else pending.add(action)
    }

    fun addOnSuccessListener(listener: OnSuccessListener<in T>): Task<T> = apply {
        whenComplete { if (it.isSuccessful) listener.onSuccess(it.result) }
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> = apply {
        whenComplete { t -> t.failure?.let { listener.onFailure(it) } }
    }

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> = apply {
        whenComplete { listener.onComplete(it) }
    }

    /** The continuation runs once this task completes; the returned task completes as its task does. */
    fun <R> continueWithTask(continuation: Continuation<T, Task<R>>): Task<R> {
        val next = Task<R>()
        whenComplete { t ->
            try {
                continuation.then(t).addOnCompleteListener { inner ->
                    val e = inner.exception
                    if (e != null) next.setException(e) else next.setResult(inner.result)
                }
            } catch (e: Exception) {
                next.setException(e)
            }
        }
        return next
    }
}
