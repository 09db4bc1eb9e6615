/*
 * The adapter exposes its list directly; nothing is copied. Each bind turns one SearchWork into a
 * Library with seven fields and lets LibraryResultVH bind it as it binds library rows.
 */
package com.taltero.app.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.taltero.app.R
import com.taltero.app.bean.Library
import com.taltero.app.bean.SearchWork

/**
 * Work search results, shown like the library's results (item_library; a tap opens
 * FilmDetailActivity). Callers fill itemList and notify.
 */
class LibrarySearchAdapter : RecyclerView.Adapter<LibraryResultAdapter.LibraryResultVH>() {

    val itemList = ArrayList<SearchWork>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LibraryResultAdapter.LibraryResultVH {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_library, parent, false)
        return LibraryResultAdapter.LibraryResultVH(itemView)
    }

    override fun getItemCount() = itemList.size

    override fun onBindViewHolder(holder: LibraryResultAdapter.LibraryResultVH, position: Int) {
        val work = itemList[position]
        // A new Library is made on every bind. The arguments are positional, so their order must
        // match Library's constructor.
        holder.setData(
            Library(work.banners, work.id, work.recommendIndex, work.sketch, work.videosNum, work.wordCode, work.workName)
        )
    }
}
