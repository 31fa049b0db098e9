// Stand-in for io.codetail's CircularReveal backport (not served here): hands on to the platform's
// circular reveal, present since API 21.
package io.codetail.animation

import android.animation.Animator
import android.view.View

object ViewAnimationUtils {
    @JvmStatic
    fun createCircularReveal(view: View, centerX: Int, centerY: Int, startRadius: Float, endRadius: Float): Animator =
        android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius)
}
