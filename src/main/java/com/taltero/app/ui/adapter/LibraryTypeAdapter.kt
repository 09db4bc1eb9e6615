/*
 * Shows a row of SubjectData types as chips, with one position highlighted at a time. Each row's
 * look is chosen at bind time by comparing its position with mSelect. A tap records the new
 * position, reports the type's name to the listener (null for id 0), then rebinds every row so the
 * highlight moves. Callers fill itemList directly and must notify the adapter themselves.
 */
package com.taltero.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.taltero.app.R
import com.taltero.app.bean.SubjectData

/**
 * 类型adapter
 * */
class LibraryTypeAdapter : RecyclerView.Adapter<LibraryTypeAdapter.LibraryTypeVH>() {

    /**
     * Optional; when it is null a tap still moves the highlight but reports nothing.
     */
    var mOnTypeSelectListener: OnTypeSelectListener? = null

    /**
     * Caller-owned and mutable; changing it does not notify the adapter.
     */
    val itemList = ArrayList<SubjectData>()

    /**
     * Stores a position, not an id, so it starts by highlighting the first item and stays on the
     * same index if itemList is replaced.
     */
    private var mSelect = 0


    interface OnTypeSelectListener {
        fun onTypeSelect(content: String?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LibraryTypeVH {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_library_type, parent, false)
        return LibraryTypeVH(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: LibraryTypeVH, position: Int) {
        val subjectData = itemList[position]
        // For example, with mSelect 2, only the row at position 2 is drawn as selected.
        holder.setData(mSelect == position, subjectData)

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mSelect = position
                if (mOnTypeSelectListener != null) {
                    // id 为 0 的类型回调 null
                    if (subjectData.id == 0) {
                        mOnTypeSelectListener?.onTypeSelect(null)
                    } else {
                        mOnTypeSelectListener?.onTypeSelect(subjectData.name)
                    }
                }
                // The full rebind clears the old highlight and draws the new one; without it the
                // previously selected row would stay highlighted.
                notifyDataSetChanged()
            }
        })
    }

    class LibraryTypeVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val fl_library_type: FrameLayout = itemView.findViewById(R.id.fl_library_type)
        val tv_library_type: TextView = itemView.findViewById(R.id.tv_library_type)

        val context: Context get() = itemView.context

        /**
         * Selected rows get shape_radius10_ea with white text, and all others get
         * shape_radius10_white with color_60. Both branches set every property, so a recycled view
         * never keeps the other state.
         */
        fun setData(isSelect: Boolean, subjectData: SubjectData) {
            tv_library_type.text = subjectData.name
            if (isSelect) {
                fl_library_type.setBackgroundResource(R.drawable.shape_radius10_ea)
                tv_library_type.setTextColor(context.resources.getColor(R.color.white))
            } else {
                fl_library_type.setBackgroundResource(R.drawable.shape_radius10_white)
                tv_library_type.setTextColor(context.resources.getColor(R.color.color_60))
            }
        }
    }
}
