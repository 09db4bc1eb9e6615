/*
 * Shows video cards with a cover image, description, praise count and comment count. Tapping a
 * card opens a detail screen chosen by the item's videoType, passing the video id as the "id"
 * extra. After that, the tap is forwarded to an optional outer listener.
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
import com.taltero.app.bean.VideoListItem
import com.taltero.app.net.comm
import com.taltero.app.ui.activity.HorizontalDetailActivity
import com.taltero.app.ui.activity.ListPlayerActivity

class DetailAdapter : RecyclerView.Adapter<DetailAdapter.DetailVH>() {
    /**
     * Optional extra handler, run after any navigation on every card tap.
     */
    var onClickListner: View.OnClickListener? = null
    /**
     * Backing list; the adapter never notifies itself, so callers must do so after changing it.
     */
    val itemList = ArrayList<VideoListItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_horizontal_detail, parent, false)
        return DetailVH(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: DetailVH, position: Int) {
        // The outer listener is read at bind time, so replacing it affects only cards bound after
        // the change.
        holder.setData(itemList[position], onClickListner)
    }

    class DetailVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv_detail_list: ImageView = itemView.findViewById(R.id.iv_detail_list)
        val tv_video_desc: TextView = itemView.findViewById(R.id.tv_video_desc)
        val iv_praise: ImageView = itemView.findViewById(R.id.iv_praise)
        val tv_praise_num: TextView = itemView.findViewById(R.id.tv_praise_num)
        val tv_comment_num: TextView = itemView.findViewById(R.id.tv_comment_num)

        fun getContext(): Context {
            return itemView.context
        }

        fun setData(data: VideoListItem, onClickListner: View.OnClickListener?) {
            // The placeholder image shows until the cover loads.
            Glide.with(getContext()).load(data.coverUrl).placeholder(R.drawable.poster_horizatal).into(iv_detail_list)
            tv_video_desc.text = data.descrip
            tv_praise_num.text = data.goodSize
            tv_comment_num.text = data.commentSize

            // Set again on each bind so the tap uses the item now shown in this recycled view.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // videoType 0 opens the horizontal detail screen and 1 opens the list player
                    // with type play_recommend; any other value opens nothing, but the outer
                    // listener still fires.
                    when (data.videoType) {
                        0 -> {
                            val intent = Intent(getContext(), HorizontalDetailActivity::class.java)
                            intent.putExtra("id", data.id)
                            getContext().startActivity(intent)
                        }
                        1 -> {
                            val intent = Intent(getContext(), ListPlayerActivity::class.java)
                            intent.putExtra("id", data.id)
                            // Only the list player receives a "type" extra, and it is always
                            // play_recommend.
                            intent.putExtra("type", comm.play_recommend)
                            getContext().startActivity(intent)
                        }
                    }
                    // Receives the tapped card view itself.
                    onClickListner?.onClick(v)
                }
            })
        }

    }
}
