// Stand-in for the multiline-collapsingtoolbar library (not served here): hands on to material's
// CollapsingToolbarLayout, whose title shows on one line.
package net.opacapp.multilinecollapsingtoolbar

import android.content.Context
import android.util.AttributeSet

class CollapsingToolbarLayout(context: Context, attrs: AttributeSet?) :
    com.google.android.material.appbar.CollapsingToolbarLayout(context, attrs)
