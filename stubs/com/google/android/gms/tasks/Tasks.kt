// Stand-in for Google Play services Tasks (com.google.android.gms.tasks): the task factories.
package com.google.android.gms.tasks

import java.util.concurrent.Callable
import java.util.concurrent.Executor

object Tasks {
    /** Runs the callable at once; the task holds its result or the exception it threw. */
    @JvmStatic
    fun <T> call(callable: Callable<T>): Task<T> {
        val task = Task<T>()
        try {
            task.setResult(callable.call())
        } catch (e: Exception) {
            task.setException(e)
        }
        return task
    }

    /** Runs the callable on the executor; the task holds its result or the exception it threw. */
    @JvmStatic
    fun <T> call(executor: Executor, callable: Callable<T>): Task<T> {
        val task = Task<T>()
        executor.execute {
            val result = try { callable.call() } catch (e: Exception) { task.setException(e); return@execute }
            task.setResult(result)
        }
        return task
    }

    /** Succeeds once every task has succeeded, fails as soon as one has failed. */
    @JvmStatic
    fun whenAll(tasks: Collection<Task<*>>): Task<Void?> {
        val all = Task<Void?>()
        if (tasks.isEmpty()) {
            all.setResult(null)
            return all
        }
        var left = tasks.size
        for (task in tasks) {
            task.addOnCompleteListener { t ->
                if (all.isComplete) return@addOnCompleteListener
                val e = t.exception
                if (e != null) {
                    all.setException(e)
                } else if (--left == 0) {
                    all.setResult(null)
                }
            }
        }
        return all
    }

    internal fun <T> forResult(result: T): Task<T> = Task<T>().apply { setResult(result) }

    internal fun <T> forException(e: Exception): Task<T> = Task<T>().apply { setException(e) }
}
