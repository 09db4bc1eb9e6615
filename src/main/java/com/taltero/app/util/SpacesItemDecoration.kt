package com.taltero.app.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts space pixels around every item (left, right and bottom, plus top on the first row of a
 * two-column grid).
 */
class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Each item gets space on both sides, so two neighbouring columns end up 2 * space apart.
        outRect.left = space
        outRect.right = space
        outRect.bottom = space
        // Positions 0 and 1 form the first row only in a two-column grid. In any other layout
        // these two items still get the top space.
        if (parent.getChildAdapterPosition(view) < 2) {
            outRect.top = space
        }
    }
}
