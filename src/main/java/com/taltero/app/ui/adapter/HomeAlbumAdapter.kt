/*
 * Shows a short album strip with at most two albums, each showing up to three covers, a name and a
 * count, followed by a "more" footer. View type 0 is an album row and 1 is the footer.
 * getItemCount and getItemViewType together place the footer right after the last album shown.
 * Tapping an album opens AlbumDetailActivity with its id, and tapping the footer opens
 * AlbumListActivity.
 */
package com.taltero.app.ui.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.taltero.app.R
import com.taltero.app.bean.Album
import com.taltero.app.ui.activity.AlbumDetailActivity
import com.taltero.app.ui.activity.AlbumListActivity

class HomeAlbumAdapter : RecyclerView.Adapter<HomeAlbumAdapter.AlbumVH>() {

    var itemList = listOf<Album>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumVH {
        // Both layouts use the same holder class, and the footer only ever gets setMore.
        return if (viewType == 0) {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.item_home_album, parent, false)

            AlbumVH(view)
        } else {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.footer_more, parent, false)
            AlbumVH(view)
        }
    }

    override fun getItemCount(): Int {
        // An empty list gives no rows, so there is no footer either. One album gives 2 rows and
        // two albums give 3. Five albums still give 3: albums 0 and 1 plus the footer.
        return when {
            itemList.isEmpty() -> 0
            itemList.size <= 2 -> {
                itemList.size + 1
            }
            else -> {
                3
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The footer sits at position min(size, 2). With size 1 it is position 1; with size 2 or
        // more it is position 2. This matches the counts from getItemCount.
        return when {
            itemList.size <= 2 -> {
                when (position) {
                    itemList.size -> {
                        1
                    }
                    else -> {
                        0
                    }
                }
            }
            else -> {
                when (position) {
                    2 -> {
                        1
                    }
                    else -> {
                        0
                    }
                }
            }
        }
    }

    /**
     * The footer always comes last, so an album's position is also its index in itemList.
     */
    override fun onBindViewHolder(holder: AlbumVH, position: Int) {
        when (holder.itemViewType) {
            0 -> {
                holder.setData(itemList[position])
            }
            else -> holder.setMore()
        }
    }

    class AlbumVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val ivLarge: ImageView = itemView.findViewById(R.id.iv_large)

        val ivMiddle: ImageView = itemView.findViewById(R.id.iv_middle)

        val ivSmall: ImageView = itemView.findViewById(R.id.iv_small)

        val tvAlbumName: TextView = itemView.findViewById(R.id.tv_album_name)

        val tvAlbumNum: TextView = itemView.findViewById(R.id.tv_album_num)

        val context: Context
            get() = itemView.context

        /**
         * A new click listener is set on each bind, so a recycled row opens the album it shows
         * now.
         */
        fun setData(album: Album) {
            val coverList = album.coverList
            // Only the first three covers are shown. With fewer than three, the remaining image
            // views get the placeholder, not what a recycled holder loaded before.
            for (i in 0..2) {
                when (i) {
                    0 -> {
                        // getOrNull gives null for a missing cover, and Glide then shows the
                        // placeholder instead of an older image.
                        Glide.with(context)
                            .load(coverList.getOrNull(i))
                            .placeholder(R.drawable.poster_vertical)
                            .into(ivLarge)
                    }
                    1 -> {
                        Glide.with(context)
                            .load(coverList.getOrNull(i))
                            .placeholder(R.drawable.poster_vertical)
                            .into(ivMiddle)
                    }
                    2 -> {
                        Glide.with(context)
                            .load(coverList.getOrNull(i))
                            .placeholder(R.drawable.poster_vertical)
                            .into(ivSmall)
                    }
                }
            }

            tvAlbumName.text = album.albumName
            // The count text puts album.total between two fixed characters.
            tvAlbumNum.text = "共" + album.total + "部"

            itemView.setOnClickListener {
                val intent = Intent(context, AlbumDetailActivity::class.java)
                intent.putExtra("albumId", album.id)
                context.startActivity(intent)
            }
        }

        /**
         * The footer binds no data and only sets its click listener.
         */
        fun setMore() {
            itemView.setOnClickListener {
                context.startActivity(Intent(context, AlbumListActivity::class.java))
            }
        }
    }
}
