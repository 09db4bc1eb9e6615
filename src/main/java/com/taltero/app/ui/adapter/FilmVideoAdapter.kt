/*
 * Shows film video covers three to a row, each with like and comment counts and a description, and
 * opens a detail screen or a list player when a cover is tapped. The owner fills itemList in place
 * and sets wordCode. onBindViewHolder hands wordCode to each holder so the list player receives
 * it. Cover size is recomputed from the screen width on every bind.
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
import com.taltero.app.bean.FilmVideoData
import com.taltero.app.net.comm
import com.taltero.app.ui.activity.HorizontalDetailActivity
import com.taltero.app.ui.activity.ListPlayerActivity
import com.taltero.app.util.ScreenUtil

class FilmVideoAdapter : RecyclerView.Adapter<FilmVideoAdapter.LibraryResultVH>() {
    /**
     * Declared as a val, so items are added or cleared in place rather than the list being
     * replaced.
     */
    val itemList: ArrayList<FilmVideoData> = ArrayList()
    var wordCode: String = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LibraryResultVH {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_film_video, parent, false)
        return LibraryResultVH(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: LibraryResultVH, position: Int) {
        val data: FilmVideoData = itemList[position]
        holder.setData(data, wordCode)
    }

    class LibraryResultVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv_video: ImageView = itemView.findViewById(R.id.iv_film_video)
        val tv_praise_num: TextView = itemView.findViewById(R.id.tv_praise_num)
        val tv_comment_num: TextView = itemView.findViewById(R.id.tv_comment_num)
        val tv_description: TextView = itemView.findViewById(R.id.tv_description)

        val context: Context
            get() = itemView.context

        fun setData(data: FilmVideoData, wordCode: String) {
            val screenUtil: ScreenUtil = ScreenUtil.getInstance()
            val screenWidth: Int = screenUtil.getScreenWidth(context)
            val padding: Int = screenUtil.dp2px(context, 30f)
            // 30dp is taken off the screen width before splitting it into three. For example,
            // 1080px at density 3 gives (1080 - 90) / 3 = 330px.
            val itemImgWidth = (screenWidth - padding) / 3
            val videoImgParams = iv_video.layoutParams
            videoImgParams.width = itemImgWidth
            // Integer division runs before the multiply, so 330 / 9 = 36 and the height is 468px
            // rather than the exact 13:9 value of about 476px.
            videoImgParams.height = itemImgWidth / 9 * 13
            iv_video.layoutParams = videoImgParams
            Glide.with(context)
                .load(data.coverUrl)
                .into(iv_video)
            tv_praise_num.text = data.goodSize
            tv_comment_num.text = data.commentSize
            tv_description.text = data.descrip
            // The click listener is reset on every bind, so a recycled view opens the item it
            // currently shows.
            itemView.setOnClickListener {
                // Only videoType 0 and 1 are handled; any other value makes the tap do nothing.
                when (data.videoType) {
                    0 -> {
                        val intent = Intent(context, HorizontalDetailActivity::class.java)
                        intent.putExtra("id", data.id)
                        context.startActivity(intent)
                    }

                    1 -> {
                        val intent = Intent(context, ListPlayerActivity::class.java)
                        intent.putExtra("id", data.id)
                        // Only the list player gets the play type and wordCode; the detail screen
                        // receives just the id.
                        intent.putExtra("type", comm.play_film)
                        intent.putExtra("wordCode", wordCode)
                        context.startActivity(intent)
                    }
                }
            }
        }
    }
}
