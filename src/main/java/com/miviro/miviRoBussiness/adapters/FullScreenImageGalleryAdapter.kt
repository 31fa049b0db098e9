/*
 * Shows a list of image URLs as full-screen ViewPager pages and tints each page's background with
 * a color taken from the loaded image's Palette. instantiateItem inflates a page, starts an
 * asynchronous Picasso load into its ImageView and adds the page to the container. The page view
 * is returned as the page key, so isViewFromObject compares by identity and destroyItem removes
 * that same view. When the load succeeds, the callback passes the Palette to getBackgroundColor,
 * which picks a swatch according to the color type given to the constructor.
 */
package com.miviro.miviRoBussiness.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.palette.graphics.Palette
import androidx.viewpager.widget.PagerAdapter

import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.utilities.ImageGalleryUtils
import com.miviro.miviRoBussiness.utilities.PaletteColorType
import com.miviro.miviRoBussiness.utilities.PaletteTransformation
import com.squareup.picasso.Picasso

/**
 * mImages gives both the page count and the URL for each position; a null mPaletteColorType makes
 * getBackgroundColor always return -1, so no page background is ever set.
 */
class FullScreenImageGalleryAdapter(
        private val mImages: List<String>,
        private val mPaletteColorType: PaletteColorType?
) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = container.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The page is inflated with attachToRoot false because it is added to the container
        // explicitly further down, once its image load has been started.
        val imageLayout = inflater.inflate(
                R.layout.fullscreen_image, container, false)
        val imageView = imageLayout.findViewById<ImageView>(R.id.iv)
        imageView.tag = position
        val linearLayout = imageLayout.findViewById<LinearLayout>(R.id.ll)

        val url = mImages[position]
        val context = imageView.context
        // Picasso's resize with a height of 0 keeps the aspect ratio, so on a 1080 px wide screen
        // a 2000x1000 image is scaled to 1080x540.
        val imageWidth = ImageGalleryUtils.getScreenWidth(context)

        // An empty URL skips loading and clears the ImageView, so no image is shown and the
        // background keeps its layout default.
        if (!TextUtils.isEmpty(url)) {
            Picasso.get()
                    .load(url)
                    .resize(imageWidth, 0)
                    .transform(PaletteTransformation.instance())
                    .into(imageView, object : PaletteTransformation.PaletteCallback(imageView) {
                        // This runs after the asynchronous load finishes, which can be after the
                        // page has been added; -1 from getBackgroundColor means the layout's own
                        // background is left in place.
                        override fun onSuccess(palette: Palette) {
                            val backgroundColor = getBackgroundColor(palette)
                            if (backgroundColor != -1) {
                                linearLayout.setBackgroundColor(backgroundColor)
                            }
                        }

                        // A failed load is ignored, so the page keeps whatever image and
                        // background it already had.
                        override fun onError(e: Exception?) {}
                    })
        } else {
            imageView.setImageDrawable(null)
        }

        container.addView(imageLayout, 0)
        // The inflated view itself is the key ViewPager stores for this position, which
        // isViewFromObject and destroyItem rely on.
        return imageLayout
    }

    override fun getCount(): Int {
        return mImages.size
    }

    override fun isViewFromObject(view: View, item: Any): Boolean {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view === item
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    // Picks the preferred swatch color, falling back to the others; -1 when none is available
    private fun getBackgroundColor(palette: Palette): Int {
        // Each getter returns DEFAULT_COLOR when the Palette lacks that swatch, so every
        // comparison below with DEFAULT_COLOR tests whether a swatch exists.
        val vibrant = palette.getVibrantColor(DEFAULT_COLOR)
        val lightVibrant = palette.getLightVibrantColor(DEFAULT_COLOR)
        val darkVibrant = palette.getDarkVibrantColor(DEFAULT_COLOR)
        val muted = palette.getMutedColor(DEFAULT_COLOR)
        val lightMuted = palette.getLightMutedColor(DEFAULT_COLOR)
        val darkMuted = palette.getDarkMutedColor(DEFAULT_COLOR)

        return if (mPaletteColorType != null) {
            when (mPaletteColorType) {
                // The requested vibrant swatch comes first, then the other vibrant swatches, then
                // the muted swatches in the order muted, light muted, dark muted.
                PaletteColorType.VIBRANT ->
                    if (vibrant != DEFAULT_COLOR) {
                        vibrant
                    } else if (lightVibrant != DEFAULT_COLOR) {
                        lightVibrant
                    } else if (darkVibrant != DEFAULT_COLOR) {
                        darkVibrant
                    } else if (muted != DEFAULT_COLOR) {
                        muted
                    } else if (lightMuted != DEFAULT_COLOR) {
                        lightMuted
                    } else if (darkMuted != DEFAULT_COLOR) {
                        darkMuted
                    } else {
                        -1
                    }
                // If only muted and dark muted exist, light vibrant, vibrant and dark vibrant all
                // fail, so muted is returned.
                PaletteColorType.LIGHT_VIBRANT ->
                    if (lightVibrant != DEFAULT_COLOR) {
                        lightVibrant
                    } else if (vibrant != DEFAULT_COLOR) {
                        vibrant
                    } else if (darkVibrant != DEFAULT_COLOR) {
                        darkVibrant
                    } else if (muted != DEFAULT_COLOR) {
                        muted
                    } else if (lightMuted != DEFAULT_COLOR) {
                        lightMuted
                    } else if (darkMuted != DEFAULT_COLOR) {
                        darkMuted
                    } else {
                        -1
                    }
                PaletteColorType.DARK_VIBRANT ->
                    if (darkVibrant != DEFAULT_COLOR) {
                        darkVibrant
                    } else if (vibrant != DEFAULT_COLOR) {
                        vibrant
                    } else if (lightVibrant != DEFAULT_COLOR) {
                        lightVibrant
                    } else if (muted != DEFAULT_COLOR) {
                        muted
                    } else if (lightMuted != DEFAULT_COLOR) {
                        lightMuted
                    } else if (darkMuted != DEFAULT_COLOR) {
                        darkMuted
                    } else {
                        -1
                    }
                // Muted types mirror the vibrant ones: the muted swatches come first, then
                // vibrant, light vibrant and dark vibrant.
                PaletteColorType.MUTED ->
                    if (muted != DEFAULT_COLOR) {
                        muted
                    } else if (lightMuted != DEFAULT_COLOR) {
                        lightMuted
                    } else if (darkMuted != DEFAULT_COLOR) {
                        darkMuted
                    } else if (vibrant != DEFAULT_COLOR) {
                        vibrant
                    } else if (lightVibrant != DEFAULT_COLOR) {
                        lightVibrant
                    } else if (darkVibrant != DEFAULT_COLOR) {
                        darkVibrant
                    } else {
                        -1
                    }
                // If only vibrant and dark muted exist, light muted and muted fail and dark muted
                // is returned before vibrant is reached.
                PaletteColorType.LIGHT_MUTED ->
                    if (lightMuted != DEFAULT_COLOR) {
                        lightMuted
                    } else if (muted != DEFAULT_COLOR) {
                        muted
                    } else if (darkMuted != DEFAULT_COLOR) {
                        darkMuted
                    } else if (vibrant != DEFAULT_COLOR) {
                        vibrant
                    } else if (lightVibrant != DEFAULT_COLOR) {
                        lightVibrant
                    } else if (darkVibrant != DEFAULT_COLOR) {
                        darkVibrant
                    } else {
                        -1
                    }
                PaletteColorType.DARK_MUTED ->
                    if (darkMuted != DEFAULT_COLOR) {
                        darkMuted
                    } else if (muted != DEFAULT_COLOR) {
                        muted
                    } else if (lightMuted != DEFAULT_COLOR) {
                        lightMuted
                    } else if (vibrant != DEFAULT_COLOR) {
                        vibrant
                    } else if (lightVibrant != DEFAULT_COLOR) {
                        lightVibrant
                    } else if (darkVibrant != DEFAULT_COLOR) {
                        darkVibrant
                    } else {
                        -1
                    }
            }
        } else {
            -1
        }
    }

    companion object {
        /**
         * Zero is the missing-swatch value passed to every Palette getter and compared against in
         * getBackgroundColor.
         */
        private val DEFAULT_COLOR = 0
    }
}
