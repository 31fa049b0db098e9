package com.miviro.miviRoBussiness.utilities

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader

import com.squareup.picasso.Transformation

/**
 * Crops the centre square of the image into a circle (round avatars); the corners are transparent.
 */
class CircleTransform : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        // The shorter edge sets the side: a 300x200 image gives 200, cropped from x = 50, y = 0.
        val size = Math.min(source.width, source.height)
        // For a square source, createBitmap may return the source itself, so square is recycled
        // only when it differs.
        val square = Bitmap.createBitmap(source, (source.width - size) / 2, (source.height - size) / 2, size, size)
        // A source without a config gets ARGB_8888.
        val result = Bitmap.createBitmap(size, size, source.config ?: Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val r = size / 2f
        Canvas(result).drawCircle(r, r, r, paint)
        // Picasso requires the input to be recycled when a new bitmap is returned.
        if (square != source) square.recycle()
        source.recycle()
        return result
    }

    /**
     * Picasso caches results by key; this transformation takes no parameters, so one constant key
     * fits.
     */
    override fun key(): String = "circle"
}
