/*
 * Always shows three rows inflated from item_hot, with no data bound to them. The holder keeps no
 * view references, and binding does nothing.
 */
package com.taltero.app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.taltero.app.R

class HotActivityAdapter : RecyclerView.Adapter<HotActivityAdapter.HotActivityVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HotActivityVH {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_hot, parent, false)
        return HotActivityVH(view)
    }

    override fun getItemCount(): Int {
        // The count is fixed and does not depend on any data.
        return 3
    }

    override fun onBindViewHolder(holder: HotActivityVH, position: Int) {

    }

    class HotActivityVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
