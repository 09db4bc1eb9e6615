/*
 * Shows search results as a list of nicknames, one text row per SearchAuthData. Tapping a row
 * sends that nickname back to the attached SearchPresenter as a new search from page 1, so the
 * list acts as a shortcut that feeds the presenter's search.
 */
package com.taltero.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.taltero.app.R
import com.taltero.app.bean.SearchAuthData
import com.taltero.app.presenter.SearchPresenter

class SearchHotAdapter : RecyclerView.Adapter<SearchHotAdapter.HotVH>() {

    /**
     * Assigning a new list does not redraw anything by itself, because the property has a default
     * setter; whoever replaces it must also notify the adapter.
     */
    var itemList = listOf<SearchAuthData>()

    var presenter: SearchPresenter? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HotVH {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_search_hot, parent, false)
        return HotVH(inflate)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: HotVH, position: Int) {
        val data = itemList[position]
        holder.setData(data)
        // The listener is set again on every bind, so a recycled row searches for the nickname it
        // shows now.
        holder.itemView.setOnClickListener {
            // The safe call means taps do nothing while no presenter is attached. A tapped name is
            // a new search, so it starts at page 1.
            presenter?.page = 1
            presenter?.searchAuth(data.nickName)
        }
    }

    class HotVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvResult = itemView.findViewById<TextView>(R.id.tv_result)

        val context: Context
            get() = itemView.context

        fun setData(data: SearchAuthData) {
            tvResult.text = data.nickName
        }
    }
}
