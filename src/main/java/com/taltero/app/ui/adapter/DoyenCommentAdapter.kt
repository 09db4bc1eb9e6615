/*
 * Renders comment entries, each paired with the work it is about. The top of the row shows the
 * rating, recommend tag, time and text. Below come the work's poster, name, recommend index,
 * sketch and an add-album badge driven by myPlay. The adapter owns an itemList that callers fill
 * in place, and onBindViewHolder hands each DynamicItem to DoyenCommentVH.setData. No click
 * handlers are set on these rows.
 */
package com.taltero.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.taltero.app.R
import com.taltero.app.bean.DynamicItem
import com.taltero.app.bean.WorksPool

import java.util.ArrayList

import per.wsj.library.AndRatingBar

class DoyenCommentAdapter : RecyclerView.Adapter<DoyenCommentAdapter.DoyenCommentVH>() {
    /**
     * Callers mutate this list in place and must notify the adapter themselves, since nothing here
     * does.
     */
    val itemList = ArrayList<DynamicItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DoyenCommentVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dynamic_comment, parent, false)
        return DoyenCommentVH(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: DoyenCommentVH, position: Int) {
        val data = itemList[position]
        holder.setData(data)
    }

    class DoyenCommentVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val context: Context
            get() = itemView.context

        val rating_comment: AndRatingBar = itemView.findViewById(R.id.rating_comment)
        val iv_recommend_tag: ImageView = itemView.findViewById(R.id.iv_recommend_tag)
        val tv_comment_time: TextView = itemView.findViewById(R.id.tv_comment_time)
        val tv_comment: TextView = itemView.findViewById(R.id.tv_comment)
        val iv_work: ImageView = itemView.findViewById(R.id.iv_work)
        val tv_work_name: TextView = itemView.findViewById(R.id.tv_work_name)
        val tv_recommend_index: TextView = itemView.findViewById(R.id.tv_recommend_index)
        val tv_sketch: TextView = itemView.findViewById(R.id.tv_sketch)
        val card_add_album: CardView = itemView.findViewById(R.id.card_add_album)
        val iv_add_album: ImageView = itemView.findViewById(R.id.iv_add_album)
        val tv_add_album: TextView = itemView.findViewById(R.id.tv_add_album)

        fun setData(item: DynamicItem) {
            // All the work fields shown below come from this nested object rather than from the
            // comment item itself.
            val worksPool: WorksPool = item.worksPool
            // The average is halved to fit the rating bar; for example, an average of 8 shows as a
            // rating of 4.
            rating_comment.rating = item.average / 2
            // Only isRecommend == 1 picks the yes tag; 0 or any other value shows the no tag.
            if (item.isRecommend == 1){
                Glide.with(context).load(R.drawable.item_recommend_yes).into(iv_recommend_tag)
            }else{
                Glide.with(context).load(R.drawable.item_recommend_no).into(iv_recommend_tag)
            }
            tv_comment_time.text = item.createTime
            tv_comment.text = item.content

            tv_work_name.text = worksPool.workName
            // banners is handed to Glide as it is, with poster_vertical shown until it loads.
            Glide.with(context).load(worksPool.banners).placeholder(R.drawable.poster_vertical).into(iv_work)
            tv_recommend_index.text = worksPool.recommendIndex
            tv_sketch.text = worksPool.sketch
            // Both branches set the background, icon and text together, so a recycled row never
            // mixes states from the previous item. myPlay true gives color_aa, already_follow and
            // "已加"; false gives color_ea, add_album and "片单".
            if(worksPool.myPlay){
                card_add_album.setCardBackgroundColor(context.resources.getColor(R.color.color_aa))
                Glide.with(context).load(R.drawable.already_follow).into(iv_add_album)
                tv_add_album.text = "已加"
            }else{
                card_add_album.setCardBackgroundColor(context.resources.getColor(R.color.color_ea))
                Glide.with(context).load(R.drawable.add_album).into(iv_add_album)
                tv_add_album.text = "片单"
            }
        }
    }
}
