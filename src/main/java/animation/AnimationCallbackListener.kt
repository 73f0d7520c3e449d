package animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/** Runs onFinished when the animation ends, but not when it was cancelled. */
class AnimationCallbackListener(private val onFinished: () -> Unit) : AnimatorListenerAdapter() {
    private var cancelled = false

    override fun onAnimationCancel(animation: Animator) {
        cancelled = true
    }

    override fun onAnimationEnd(animation: Animator) {
        if (!cancelled) onFinished()
    }
}
