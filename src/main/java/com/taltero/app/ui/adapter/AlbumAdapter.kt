package com.taltero.app.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.taltero.app.R
import com.taltero.app.bean.Album

/**
 * Every album, as in HomeAlbumAdapter but without its two-album cap and "more" footer; rows reuse
 * its holder, so a tap opens AlbumDetailActivity.
 */
class AlbumAdapter : RecyclerView.Adapter<HomeAlbumAdapter.AlbumVH>() {

    /**
     * Replaced as a whole by setItemList, never changed in place here.
     */
    private var albums = listOf<Album>()

    /** Replaces the list; the caller notifies. */
    fun setItemList(list: List<Album>) {
        // The list is kept as given, not copied.
        albums = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeAlbumAdapter.AlbumVH {
        // item_home_album is the layout that HomeAlbumAdapter.AlbumVH binds to.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_album, parent, false)
        return HomeAlbumAdapter.AlbumVH(view)
    }

    override fun getItemCount() = albums.size

    override fun onBindViewHolder(holder: HomeAlbumAdapter.AlbumVH, position: Int) {
        holder.setData(albums[position])
    }
}
