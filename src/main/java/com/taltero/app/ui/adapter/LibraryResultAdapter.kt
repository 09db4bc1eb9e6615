/*
 * Shows library search results as a grid of poster cards, one per Library in itemList. Each card
 * is sized to a third of the screen width and opens FilmDetailActivity on tap.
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
import com.taltero.app.bean.Library
import com.taltero.app.ui.activity.FilmDetailActivity
import com.taltero.app.util.ScreenUtil

class LibraryResultAdapter : RecyclerView.Adapter<LibraryResultAdapter.LibraryResultVH>() {

    /**
     * Backing list read by getItemCount and onBindViewHolder; callers fill it and must notify the
     * adapter themselves.
     */
    val itemList = ArrayList<Library>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LibraryResultVH {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_library, parent, false)
        return LibraryResultVH(itemView)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: LibraryResultVH, position: Int) {
        holder.setData(itemList.get(position))
    }

    class LibraryResultVH constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val iv_video: ImageView = itemView.findViewById(R.id.iv_video)
        val tv_rating: TextView = itemView.findViewById(R.id.tv_rating)
        val tv_num: TextView = itemView.findViewById(R.id.tv_num)
        val tv_name: TextView = itemView.findViewById(R.id.tv_name)

        val context: Context get() = itemView.context

        fun setData(library: Library) {
            val screenUtil = ScreenUtil.getInstance()
            // Splits the screen width minus 30dp across three columns. The height keeps a 9:13
            // ratio but divides first. With a 1080 px screen and dp2px returning 90, itemW is 330
            // and the height is 330/9*13 = 36*13 = 468, not 476.
            val itemW = (screenUtil.getScreenWidth(context) - screenUtil.dp2px(context, 30f)) / 3
            iv_video.layoutParams = iv_video.layoutParams.apply {
                width = itemW
                height = itemW / 9 * 13
            }
            Glide.with(context).load(library.banners).placeholder(R.drawable.poster_vertical).into(iv_video)
            // An empty recommendIndex shows the no-rating text instead of a blank.
            if (library.recommendIndex.isNotEmpty()) {
                tv_rating.text = library.recommendIndex
            } else {
                tv_rating.text = "暂无"
            }
            tv_num.text = library.videosNum.toString() + "集全"
            tv_name.text = library.workName
            // Tapping the card passes the work's id and wordCode to FilmDetailActivity as the
            // workId and wordCode extras.
            itemView.setOnClickListener {
                val intent = Intent(context, FilmDetailActivity::class.java)
                intent.putExtra("workId", library.id)
                intent.putExtra("wordCode", library.wordCode)
                context.startActivity(intent)
            }
        }
    }
}
