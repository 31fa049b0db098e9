package com.miviro.miviRoBussiness.utilities

import android.content.Context

/**
 * Stateless. The width follows the current orientation, so read it again after rotation.
 */
object ImageGalleryUtils {

    // Width of the screen in pixels, used to size the gallery images
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
