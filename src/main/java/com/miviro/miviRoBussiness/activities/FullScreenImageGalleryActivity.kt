package com.miviro.miviRoBussiness.activities

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.adapters.FullScreenImageGalleryAdapter
import com.miviro.miviRoBussiness.utilities.PaletteColorType

/**
 * Pages through the image URLs of the "images" extra (a string array list), starting at the first,
 * each page tinted from the vibrant swatches of its image.
 */
class FullScreenImageGalleryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_image_gallery)
        // Without the extra the pager gets an empty list and shows no page rather than failing.
        // The adapter is set once and never replaced.
        val images = intent.getStringArrayListExtra("images") ?: ArrayList()
        findViewById<ViewPager>(R.id.viewPager).adapter =
                FullScreenImageGalleryAdapter(images, PaletteColorType.VIBRANT)
    }
}
