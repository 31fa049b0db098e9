package com.miviro.miviRoBussiness.utilities

import android.transition.ChangeBounds
import android.transition.ChangeImageTransform
import android.transition.ChangeTransform
import android.transition.TransitionSet

/**
 * Shared-element transition from a review row to its detail: bounds, transform and image matrix
 * change together.
 */
open class DetailsTransition : TransitionSet() {
    init {
        // The bounds, transform and image-matrix changes run at once instead of one after another.
        ordering = ORDERING_TOGETHER
        addTransition(ChangeBounds()).addTransition(ChangeTransform()).addTransition(ChangeImageTransform())
    }
}
