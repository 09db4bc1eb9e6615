/*
 * Shows four fixed sort options and highlights the one whose position equals mSelect in bold with
 * color_ea. The rest use the default typeface and color_60.
 */
package com.taltero.app.ui.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.taltero.app.R

class LibrarySortAdapter : RecyclerView.Adapter<LibrarySortAdapter.LibrarySortVH>() {

    /**
     * Index of the selected option, starting at the first.
     */
    private var mSelect = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LibrarySortVH {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_library_sort, parent, false)
        return LibrarySortVH(itemView)
    }

    override fun onBindViewHolder(holder: LibrarySortVH, position: Int) {
        holder.setData(mSelect == position)
        // A tap stores the bound position and rebinds every item, so the old selection loses its
        // styling and only the new one is highlighted.
        holder.itemView.setOnClickListener {
            mSelect = position
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        // The count is fixed at four, so mSelect stays within 0 to 3, as it is only set from bound
        // positions.
        return 4
    }

    class LibrarySortVH constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tv_sort: TextView = itemView.findViewById(R.id.tv_sort)

        val context: Context get() = itemView.context

        fun setData(isSelect: Boolean) {
            if (isSelect) {
                tv_sort.setTextColor(context.resources.getColor(R.color.color_ea))
                tv_sort.typeface = Typeface.DEFAULT_BOLD
            } else {
                tv_sort.setTextColor(context.resources.getColor(R.color.color_60))
                tv_sort.typeface = Typeface.DEFAULT
            }
        }
    }
}
