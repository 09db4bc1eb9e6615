/*
 * Lists albums, each as a title over a horizontal strip of its works. Each row's strip is driven
 * by a SubjectItemAdapter that the row holder keeps for its whole life. On each bind the holder
 * passes the album id and works list to that adapter before attaching it, so the strip's footer
 * can link to the right album.
 */
package com.taltero.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.taltero.app.R
import com.taltero.app.bean.Special

class SubjectAdapter : RecyclerView.Adapter<SubjectAdapter.SubjectVH>() {

    var itemList: List<Special> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubjectVH {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_subject, parent, false)
        return SubjectVH(inflate)
    }

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: SubjectVH, position: Int) {
        holder.setData(itemList[position])
    }

    class SubjectVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_subject = itemView.findViewById<TextView>(R.id.tv_subject)
        val rv_subject_item = itemView.findViewById<RecyclerView>(R.id.rv_subject_item)

        /**
         * Built on first use and kept for this holder's life, so rebinding a recycled row reuses
         * the same nested adapter.
         */
        val mSubjectItemAdapter by lazy {
            SubjectItemAdapter()
        }

        val context: Context
            get() = itemView.context

        fun setData(data: Special) {
            tv_subject.text = data.albumName
            // The id must be set with the list so the strip's footer opens this album.
            mSubjectItemAdapter.id = data.id
            mSubjectItemAdapter.itemList = data.worksPoolList
            // Assigning the adapter again after swapping its list makes the strip rebuild from the
            // new works. Assigning itemList alone notifies nothing.
            rv_subject_item.adapter = mSubjectItemAdapter
            rv_subject_item.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
    }
}
