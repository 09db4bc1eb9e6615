/*
 * Shows a grid of work cards, each with a cover, like and comment counts, a played marker and a
 * top marker, and opens a player screen when a card is tapped. The adapter owns itemList and three
 * settings (videoId, playType, userId), and onBindViewHolder hands them to WorksVH.setData on
 * every bind. setData sizes the card, fills its views and sets the click listener from those
 * values. The settings are read only at bind time, so changing them shows on visible rows only
 * after those rows are rebound.
 */
package com.taltero.app.ui.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.taltero.app.R
import com.taltero.app.bean.MyWorksList
import com.taltero.app.net.comm
import com.taltero.app.ui.activity.HorizontalDetailActivity
import com.taltero.app.ui.activity.ListPlayerActivity
import com.taltero.app.util.ScreenUtil

class WorksAdapter : RecyclerView.Adapter<WorksAdapter.WorksVH>(){

    val itemList = ArrayList<MyWorksList>()
    /**
     * Id of the work to mark as played; 0 marks none, because setData needs a nonzero match.
     */
    var videoId = 0

    /**
     * playType and userId are only passed on as the "type" and "userId" extras when a videoType 1
     * item opens ListPlayerActivity.
     */
    var playType = comm.play_doyen
    var userId = 0

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): WorksVH {
        val item = LayoutInflater.from(parent.context).inflate(R.layout.item_collect, parent, false)
        return WorksVH(item)
    }

    override fun onBindViewHolder(
        holder: WorksVH,
        position: Int
    ) {
        holder.setData(itemList[position],videoId,playType,userId)
    }

    override fun getItemCount() = itemList.size

    class WorksVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val cardCollect = itemView.findViewById<CardView>(R.id.card_collect)
        val ivCollect = itemView.findViewById<ImageView>(R.id.iv_collect)
        val tvPraiseNum = itemView.findViewById<TextView>(R.id.tv_praise_num)
        val tvCommentNum = itemView.findViewById<TextView>(R.id.tv_comment_num)
        val flPlayed = itemView.findViewById<FrameLayout>(R.id.fl_played)
        val ivTop = itemView.findViewById<ImageView>(R.id.iv_top)

        val context: Context
            get() = itemView.context

        fun setData(
            data: MyWorksList,
            videoId: Int,
            playType: Int,
            userId: Int
        ) {
            // three cards per row, 3:4 aspect
            val screenUtil = ScreenUtil.getInstance()
            // Screen width minus the dp2px(24f) margin, split three ways: e.g. 1080 px with a 72
            // px margin gives cards 336 px wide and 448 px high.
            val width = (screenUtil.getScreenWidth(context) - screenUtil.dp2px(context,24f)) / 3
            val params = cardCollect.layoutParams
            params.width = width
            // Width is divided by 3 before the multiply, so the remainder is dropped: width 335
            // gives 111 * 4 = 444, not 446.
            params.height = width / 3 * 4
            cardCollect.layoutParams = params

            tvPraiseNum.text = data.likes
            tvCommentNum.text = data.comment

            Glide.with(context)
                .load(data.coverUrl)
                .placeholder(R.drawable.poster_horizatal)
                .into(ivCollect)

            when {
                videoId != 0 && videoId == data.videoId -> flPlayed.visibility = View.VISIBLE
                else -> flPlayed.visibility = View.GONE
            }

            // Only isTop 1 shows the marker; every other value hides it, so a recycled row does
            // not keep a marker from its last item.
            when (data.isTop) {
                0 -> ivTop.visibility = View.GONE
                1 -> ivTop.visibility = View.VISIBLE
                else -> ivTop.visibility = View.GONE
            }

            // The listener is replaced on each bind, so a recycled holder opens its current item;
            // a videoType other than 0 or 1 makes a tap do nothing.
            itemView.setOnClickListener {
                when(data.videoType){
                    0 -> {
                        context.startActivity(Intent(context,HorizontalDetailActivity::class.java).apply {
                            putExtra("id",data.videoId)
                        })
                    }
                    1 -> {
                        context.startActivity(Intent(context,ListPlayerActivity::class.java).apply {
                            putExtra("id",data.videoId)
                            putExtra("type",playType)
                            putExtra("userId",userId)
                        })
                    }
                }
            }
        }
    }
}
