// Stand-in for Google Play services tasks, as the Firebase stand-ins use them: a task that is
// already complete and hands itself to each listener at once.
package com.google.android.gms.tasks

class Task<T> private constructor(val isSuccessful: Boolean, private val value: T?, val exception: Exception?) {
    val result: T
        get() = value ?: throw IllegalStateException("Task failed", exception)

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        listener.onComplete(this)
        return this
    }

    companion object {
        fun <T> success(value: T) = Task(true, value, null)

        fun <T> failure(exception: Exception) = Task<T>(false, null, exception)
    }
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
