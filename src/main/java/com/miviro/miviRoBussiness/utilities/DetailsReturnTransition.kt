package com.miviro.miviRoBussiness.utilities

/**
 * The same shared-element set, run when going back from the detail to the list.
 */
class DetailsReturnTransition : DetailsTransition()
