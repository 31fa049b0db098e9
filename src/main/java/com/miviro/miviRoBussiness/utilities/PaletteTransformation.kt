package com.miviro.miviRoBussiness.utilities

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView

import androidx.palette.graphics.Palette

import com.squareup.picasso.Callback
import com.squareup.picasso.Transformation

import java.util.WeakHashMap

/**
 * Leaves the bitmap as it is but computes its Palette while Picasso loads it (off the main thread),
 * keeping it per bitmap so that PaletteCallback can hand it over once the image is shown.
 */
class PaletteTransformation private constructor() : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val palette = Palette.from(source).generate()
        // CACHE is read on the main thread in PaletteCallback, so writes and reads share this
        // lock.
        synchronized(CACHE) { CACHE[source] = palette }
        return source
    }

    override fun key(): String = "palette"

    /**
     * A Picasso callback for loads made with this transformation: onSuccess gets the Palette of the
     * bitmap shown in imageView.
     */
    abstract class PaletteCallback(private val imageView: ImageView) : Callback {

        abstract fun onSuccess(palette: Palette)

        override fun onSuccess() {
            // The view must hold a BitmapDrawable when the load succeeds, or this cast throws.
            val bitmap = (imageView.drawable as BitmapDrawable).bitmap
            // A bitmap served from Picasso's memory cache keeps its palette from the first load.
            val palette = synchronized(CACHE) { CACHE[bitmap] } ?: Palette.from(bitmap).generate()
            onSuccess(palette)
        }
    }

    companion object {
        /**
         * One shared instance with a constant key, so Picasso treats every load with it as the
         * same transformation.
         */
        private val INSTANCE = PaletteTransformation()
        /**
         * Weak keys: an entry goes once its bitmap is no longer referenced, so the map keeps no
         * image alive.
         */
        private val CACHE = WeakHashMap<Bitmap, Palette>()

        fun instance(): PaletteTransformation = INSTANCE
    }
}
