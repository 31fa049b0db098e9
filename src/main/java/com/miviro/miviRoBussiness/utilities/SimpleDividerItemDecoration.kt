/*
 * Draws the theme's listDivider drawable between the items of a RecyclerView laid out as a
 * vertical or horizontal list. The constructor reads the drawable and checks the orientation.
 * getItemOffsets then reserves a gap after each item: the drawable's intrinsic height below it in
 * a vertical list, or its intrinsic width to its right in a horizontal one. onDraw paints the
 * drawable into that gap for each attached child. Optional left and right insets, given in dp,
 * narrow only vertical dividers.
 */
package com.miviro.miviRoBussiness.utilities

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.TypedValue

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SimpleDividerItemDecoration : RecyclerView.ItemDecoration {
    /**
     * This is null when the theme defines no listDivider, and every draw and offset path
     * dereferences it with !!, so such a theme makes them throw.
     */
    private val mDivider: Drawable?
    private var mOrientation: Int = 0
    /**
     * -1 marks "no inset"; the four-argument constructor overwrites both fields with pixel values.
     */
    private var leftPadding = -1
    private var rightPadding = -1

    constructor(context: Context, orientation: Int) {
        val array = context.obtainStyledAttributes(ATTRS)
        mDivider = array.getDrawable(0)
        array.recycle()
        setOrientation(orientation)
    }

    constructor(context: Context, orientation: Int, leftPadding: Int, rightPadding: Int) : this(context, orientation) {
        val resources = context.resources
        // Converts dp to pixels using the screen density, so 16 dp at density 2.0 becomes 32 px;
        // toInt drops any fraction.
        this.leftPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftPadding.toFloat(), resources.displayMetrics).toInt()
        this.rightPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightPadding.toFloat(), resources.displayMetrics).toInt()
    }


    fun setOrientation(orientation: Int) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw IllegalArgumentException("invalid orientation")
        }
        mOrientation = orientation
    }

    override fun onDraw(c: Canvas, parent: RecyclerView) {
        if (mOrientation == VERTICAL_LIST) {
            // Insets are used only when both are set, so the two-argument constructor always takes
            // the plain overload.
            if (leftPadding != -1 && rightPadding != -1)
                drawVertical(c, parent, leftPadding, rightPadding)
            else
                drawVertical(c, parent)
        } else {
            drawHorizontal(c, parent)
        }
    }

    fun drawVertical(c: Canvas?, parent: RecyclerView?) {
        val left = parent!!.paddingLeft
        val right = parent.width - parent.paddingRight

        val childCount = parent.childCount
        for (i in 0..childCount - 1) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // The divider starts just below the child's bottom margin. With bottom 100, margin 4
            // and intrinsic height 2, the strip runs from 104 to 106, inside the gap
            // getItemOffsets reserved.
            val top = child.bottom + params.bottomMargin
            val bottom = top + mDivider!!.intrinsicHeight

            mDivider.setBounds(left, top, right, bottom)
            // The light-gray ADD filter is applied only here and in the inset overload;
            // drawHorizontal keeps the drawable's own colors.
            mDivider.setColorFilter(Color.LTGRAY, PorterDuff.Mode.ADD)
            mDivider.draw(c!!)
        }
    }

    fun drawVertical(c: Canvas?, parent: RecyclerView?, leftPadding: Int, rightPadding: Int) {
        // Insets are added inside the parent's padding, so 10 px of padding plus a 32 px inset
        // starts the divider at x = 42.
        val left = parent!!.paddingLeft + leftPadding
        val right = parent.width - parent.paddingRight - rightPadding

        val childCount = parent.childCount
        for (i in 0..childCount - 1) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            val top = child.bottom + params.bottomMargin
            val bottom = top + mDivider!!.intrinsicHeight

            mDivider.setBounds(left, top, right, bottom)
            mDivider.setColorFilter(Color.LTGRAY, PorterDuff.Mode.ADD)
            mDivider.draw(c!!)
        }
    }

    fun drawHorizontal(c: Canvas?, parent: RecyclerView?) {
        val top = parent!!.paddingTop
        val bottom = parent.height - parent.paddingBottom

        val childCount = parent.childCount
        for (i in 0..childCount - 1) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            val left = child.right + params.rightMargin
            // The divider is as wide as the intrinsicWidth gap reserved in getItemOffsets.
            val right = left + mDivider!!.intrinsicWidth

            mDivider.setBounds(left, top, right, bottom)
            mDivider.draw(c!!)
        }
    }

    override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
        if (mOrientation == VERTICAL_LIST) {
            // This gap must match the size drawn in drawVertical and drawHorizontal, or the
            // divider overlaps the next item.
            outRect.set(0, 0, 0, mDivider!!.intrinsicHeight)
        } else
            outRect.set(0, 0, mDivider!!.intrinsicWidth, 0)
    }

    companion object {

        private val ATTRS = intArrayOf(android.R.attr.listDivider)

        val HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL

        val VERTICAL_LIST = LinearLayoutManager.VERTICAL
    }
}
