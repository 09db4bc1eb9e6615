/*
 * Shows collected videos as a grid of portrait cards sized from the screen width, with like and
 * comment counts and a cover image loaded by Glide. The adapter owns a mutable itemList that
 * callers fill, and every bind passes the adapter-wide playType to the holder. When a card is
 * tapped, the video's videoType decides whether HorizontalDetailActivity or ListPlayerActivity
 * opens; only the list player receives playType, as the "type" extra.
 */
package com.taltero.app.ui.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.taltero.app.R
import com.taltero.app.bean.GreatOrCollectData
import com.taltero.app.ui.activity.HorizontalDetailActivity
import com.taltero.app.ui.activity.ListPlayerActivity
import com.taltero.app.util.ScreenUtil

class CollectAdapter : RecyclerView.Adapter<CollectAdapter.CollectVH>() {
    /**
     * It is read at bind time, so a new value reaches only rows bound after the change.
     */
    var playType = 0
    val itemList: ArrayList<GreatOrCollectData> = ArrayList<GreatOrCollectData>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectVH {
        return CollectVH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_collect, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: CollectVH, position: Int) {
        holder.setData(itemList[position], playType)
    }

    class CollectVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardCollect: CardView = itemView.findViewById(R.id.card_collect)
        val ivCollect: ImageView = itemView.findViewById(R.id.iv_collect)
        val tvPraiseNum: TextView = itemView.findViewById(R.id.tv_praise_num)
        val tvCommentNum: TextView = itemView.findViewById(R.id.tv_comment_num)
        val context: Context
            get() = itemView.context

        fun setData(data: GreatOrCollectData, playType: Int) {
            // Three cards share the screen width minus 24dp. For example, on a 1080px screen where
            // dp2px gives 72, the width is (1080 - 72) / 3 = 336.
            val width = (ScreenUtil.getInstance().getScreenWidth(context) - ScreenUtil.getInstance()
                .dp2px(context, 24f)) / 3
            val lp = cardCollect.layoutParams
            lp.width = width
            // Integer math divides before it multiplies, giving a 3:4 portrait card: 336 / 3 * 4 =
            // 448. A width of 337 also gives 448, because 337 / 3 truncates to 112.
            lp.height = width / 3 * 4
            // The params are assigned back so that the view applies the new size.
            cardCollect.layoutParams = lp

            tvPraiseNum.text = data.goodSize
            tvCommentNum.text = data.commentSize
            // 图片
            Glide.with(context).load(data.coverUrl).placeholder(R.drawable.poster_horizatal)
                .into(ivCollect)

            //视频类型 0横屏 1竖屏
            itemView.setOnClickListener {
                // A videoType other than 0 or 1 matches no branch, so tapping that card does
                // nothing.
                when (data.videoType) {
                    0 -> {
                        context.startActivity(Intent(context, HorizontalDetailActivity::class.java).also {
                            it.putExtra("id", data.id)
                        })
                    }
                    1 -> {
                        context.startActivity(Intent(context, ListPlayerActivity::class.java).also {
                            it.putExtra("id", data.id)
                            it.putExtra("type", playType)
                        })
                    }
                }
            }
        }
    }
}
