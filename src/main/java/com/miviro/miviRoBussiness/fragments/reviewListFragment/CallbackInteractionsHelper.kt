/*
 * Builds the swipe behaviour for the review list's RecyclerView and loads its reviews from Realm.
 * getCallback returns an ItemTouchHelper callback. Its getMovementFlags allows left swipes on
 * every item and right swipes only on publishable reviews. Its onSwiped turns a left swipe into a
 * reply action, and a right swipe into a publish request sent through the fragment plus a local
 * swap of visible containers. Its onChildDraw paints a grey strip and an icon behind the item
 * while it moves, keeping its paint and icon margin as lazily set state across draws. getReviews
 * sorts a given query newest first.
 */
package com.miviro.miviRoBussiness.fragments.reviewListFragment

import android.animation.Animator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.RelativeLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.ItemTouchHelper.LEFT
import androidx.recyclerview.widget.ItemTouchHelper.RIGHT
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.adapters.ReviewsAdapter
import com.miviro.miviRoBussiness.models.Review
import com.miviro.miviRoBussiness.models.User
import com.miviro.miviRoBussiness.utilities.Utils
import com.miviro.miviRoBussiness.viewmodel.ReviewItemViewModel
import io.realm.RealmQuery
import io.realm.RealmResults
import io.realm.Sort

object CallbackInteractionsHelper {

  /**
   * Every cast in the returned callback assumes the adapter's holders are
   * ReviewsAdapter.ViewHolder with a bound view model; view only supplies the context for colours
   * and icons in onChildDraw.
   */
  fun getCallback(
    view: View, context: ReviewListFragmentBase, adapter: RecyclerView.Adapter<*>, user: User?
  ): ItemTouchHelper.Callback {
    return object : ItemTouchHelper.Callback() {
      var bgColor: Int = 0
      private var bgPaint: Paint? = null
      /**
       * Int.MAX_VALUE marks the margin as not yet set; onChildDraw replaces it with 16dp when it
       * first creates the paint.
       */
      private var horizontalMargin = Int.MAX_VALUE


      override fun getMovementFlags(
        recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder
      ): Int {
        val reviewItemViewModel: ReviewItemViewModel =
          (viewHolder as ReviewsAdapter.ViewHolder).reviewListDataBinding.viewModel!!
        // Drag flags are 0, so items can never be reordered; swipe flags are LEFT alone, or LEFT
        // and RIGHT combined when the review is publishable.
        return makeMovementFlags(0, if (reviewItemViewModel.isReviewPublishable) LEFT.or(RIGHT) else LEFT)
      }


      override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
      ): Boolean {
        // Dragging is disabled by the movement flags, so no move is ever accepted.
        return false
      }


      override fun onSwiped(
        viewHolder: RecyclerView.ViewHolder, direction: Int
      ) {
        var reviewItemViewModel: ReviewItemViewModel? = (viewHolder as ReviewsAdapter.ViewHolder).reviewListDataBinding.viewModel

        // On a left swipe the reply action runs only when a user is present, but the item is
        // rebound either way so it returns to place instead of staying swiped away.
        if (direction == LEFT) {
            if (user != null)
            viewHolder.reviewListDataBinding.viewModel!!.onReplySwipe(user)
          adapter.notifyItemChanged(viewHolder.getAdapterPosition())
        } else if (direction == RIGHT) {
          // The request carries the negated flag, i.e. the state wanted after the toggle; the
          // local flag itself is only flipped further down.
          context.doSetReviewPublishedRequest(
            Utils.getToken(context.context!!),
            reviewItemViewModel!!.reviewId!!,
            !reviewItemViewModel!!.isReviewPublished
          )
          adapter.notifyItemChanged(viewHolder.getAdapterPosition())
        }
        if (direction == RIGHT) {

          // Flipping the local flag right away lets the shown container match the new state
          // without waiting for the request to finish.
          reviewItemViewModel!!.isReviewPublished = !reviewItemViewModel!!.isReviewPublished
          val reviewItemContainer: RelativeLayout =
            viewHolder.reviewListDataBinding.reviewItemContainer
          val reviewItemContainerDisabled: RelativeLayout =
            viewHolder.reviewListDataBinding.reviewItemContainerDisabled
          val toVisible: View
          val toInvisible: View
          // A published review shows the normal container; an unpublished one shows the disabled
          // container.
          if (reviewItemViewModel!!.isReviewPublished) {
            toInvisible = reviewItemContainerDisabled
            toVisible = reviewItemContainer
          } else {
            toInvisible = reviewItemContainer
            toVisible = reviewItemContainerDisabled
          }

          // Circular reveal animation on API levels above 21
          if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // get the center for the clipping circle
            val cx: Int = toVisible.left
            // The reveal circle is centred on the view's left edge, at half its bottom coordinate.
            // Its radius is the larger of width and height, so a 1080x300 view gets 1080, which
            // reaches the right edge.
            val cy: Int = toVisible.bottom / 2

            // get the final radius for the clipping circle
            val finalRadius: Float = Math.max(toVisible.width, toVisible.height).toFloat()

            // create the animator for this view (the start radius is zero)
            val anim: Animator = ViewAnimationUtils.createCircularReveal(toVisible, cx, cy, 0f, finalRadius)

            anim.setDuration(600)

            anim.addListener(object : Animator.AnimatorListener {
              override fun onAnimationStart(animation: Animator?) {
                // The item is rebound and the visibilities are swapped when the animation starts,
                // so the reveal clips the container that has just become visible.
                adapter.notifyItemChanged(viewHolder.getAdapterPosition())
                toVisible.setVisibility(View.VISIBLE)
                toInvisible.setVisibility(View.INVISIBLE)
              }

              override fun onAnimationEnd(animation: Animator?) {
              }

              override fun onAnimationCancel(animation: Animator?) {
              }

              override fun onAnimationRepeat(animation: Animator?) {
              }
            })

            // start the animation
            anim.start()

          } else {
            // Without the circular reveal, the same rebind and visibility swap happen at once.
            adapter.notifyItemChanged(viewHolder.getAdapterPosition())
            toVisible.setVisibility(View.VISIBLE)
            toInvisible.setVisibility(View.INVISIBLE)

          }
        }
      }

      fun withHorizontalMarginDp(ctx: Context, dp: Int) {
        val r = ctx.resources
        // Converts dp to pixels by truncation: with density 2.75 and 16dp, 44.0 becomes 44 px.
        horizontalMargin = (r.displayMetrics.density * dp).toInt()
      }


      override fun onChildDraw(
        c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
      ) {
        val itemView: View = viewHolder.itemView
        val reviewItemViewModel = (viewHolder as ReviewsAdapter.ViewHolder).reviewListDataBinding.viewModel
        // A holder with no adapter position is skipped entirely, super included, so nothing is
        // drawn or translated for it.
        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
          return
        }

        // Set the background color of swiped view holder item
        val context = view.context
        bgColor = context.resources.getColor(R.color.grey_100)

        // Only draw for horizontal swipes
        if (Math.abs(dX) > Math.abs(dY)) {
          val isLeft = dX < 0
          // Initiate the paint object
          if (bgPaint == null) {
            bgPaint = Paint()
            if (horizontalMargin == Int.MAX_VALUE)
              withHorizontalMarginDp(recyclerView.getContext(), 16)
          }

          // Set the canvas background color
          bgPaint!!.setColor(bgColor)

          // and draw the left/right rectangle
          if (bgPaint!!.getColor() != 0) {
            // The rectangle covers only the exposed strip. A left swipe with dX -200 on an item
            // whose right edge is 1080 fills 880 to 1080. A right swipe with dX 150 from left edge
            // 0 fills 0 to 150.
            val left = if (isLeft) itemView.right + dX.toInt() else itemView.left
            val right =
              if (isLeft) itemView.right else itemView.left + dX.toInt()
            c.drawRect(
              left.toFloat(),
              itemView.top.toFloat(),
              right.toFloat(),
              itemView.bottom.toFloat(),
              bgPaint!!
            )
          }

          // Pick the icon shown behind the swiped item
          val d = if (isLeft) {
            context.resources.getDrawable(R.drawable.ic_reply)
          } else {
            // The right-swipe icon shows what the swipe will do: an eye while the review is
            // unpublished, a crossed eye while it is published.
            if (!reviewItemViewModel!!.isReviewPublished)
              context.resources.getDrawable(R.drawable.ic_eye)
            else
              context.resources.getDrawable(R.drawable.ic_eye_off)
          }

          if (d != null) {
            val vPadding = itemView.bottom - itemView.top
            val w = d.intrinsicWidth
            val h = d.intrinsicWidth
            val left = (if (isLeft) itemView.right - horizontalMargin - w else itemView.left + horizontalMargin)
            val right = (if (isLeft) itemView.right - horizontalMargin else itemView.left + horizontalMargin + w)
            // The icon sits horizontalMargin in from the swiped edge and is centred vertically:
            // for an item 300 px tall and h of 72, top is the item top plus 114.
            val top = itemView.top + (vPadding - h) / 2
            val bottom = top + h
            d.setBounds(left, top, right, bottom)
            d.draw(c)
          }
        }
        // super applies the dX translation to the item itself, so it slides over the background
        // drawn above.
        super.onChildDraw(
          c,
          recyclerView,
          viewHolder,
          dX,
          dY,
          actionState,
          isCurrentlyActive
        )
      }

    }
  }


  fun getReviews(
    navigationView: NavigationView,
    query: RealmQuery<Review>
  ): RealmResults<Review> {
    // Sorts on the timeReview field, newest first; findAll runs the query synchronously and
    // returns live results.
    return query.sort("timeReview", Sort.DESCENDING).findAll()
  }
}
