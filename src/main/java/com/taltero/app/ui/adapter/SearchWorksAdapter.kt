/*
 * Binds RecommendData into cards for a two-column feed. Each card's image width is half the screen
 * width less 30dp, and its height comes from the item's ratio. Glide loads the avatar and the
 * first frame, and a tap opens a detail screen picked by videoType. The two counters are raised on
 * each holder creation and each bind, and only feed the log lines.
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
import com.taltero.app.bean.RecommendData
import com.taltero.app.net.comm
import com.taltero.app.ui.activity.HorizontalDetailActivity
import com.taltero.app.ui.activity.ListPlayerActivity
import com.taltero.app.util.LogUtil
import com.taltero.app.util.ScreenUtil

import de.hdodenhof.circleimageview.CircleImageView

class SearchWorksAdapter : RecyclerView.Adapter<SearchWorksAdapter.RecommendVH>() {

    val itemList = ArrayList<RecommendData>()

    /**
     * Only ever incremented inside the log calls. Comparing count with bindCount shows how many
     * binds reuse recycled holders.
     */
    var count: Int = 0
    var bindCount: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendVH {
        LogUtil.i("Recommend onCreateViewHolder创建了 ${++count} 次 viewType: $viewType")
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_recommend, null, false)
        return RecommendVH(inflate)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: RecommendVH, position: Int) {
        LogUtil.i("Recommend onBindViewHolder调用了 ${++bindCount} 次")
        val data = itemList[position]
        holder.setData(data)
    }

    class RecommendVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv_recommend = itemView.findViewById<ImageView>(R.id.iv_recommend)
        val iv_play = itemView.findViewById<ImageView>(R.id.iv_play)
        val tv_praise_num = itemView.findViewById<TextView>(R.id.tv_praise_num)
        val tv_comment_num = itemView.findViewById<TextView>(R.id.tv_comment_num)
        val tv_duration = itemView.findViewById<TextView>(R.id.tv_duration)
        val tv_profile = itemView.findViewById<TextView>(R.id.tv_profile)
        val tv_name = itemView.findViewById<TextView>(R.id.tv_name)
        val iv_head = itemView.findViewById<CircleImageView>(R.id.iv_head)

        val context: Context
            get() = itemView.context

        fun setData(data: RecommendData) {
            val layoutParams = iv_recommend.layoutParams
            val screenUtil = ScreenUtil.getInstance()
            val screenWidth = screenUtil.getScreenWidth(context)
            // Integer maths: a 1080px screen with dp2px(30F) giving 90 yields (1080 - 90) / 2 =
            // 495px per card.
            val width = (screenWidth - screenUtil.dp2px(context, 30F)) / 2
            layoutParams.width = width
            // Height is width divided by ratio, truncated to an int. A ratio of 0.75 turns a width
            // of 495 into a height of 660.
            layoutParams.height = (width / data.ratio).toInt()
            // Setting the params back on the view is what makes the new size take effect, because
            // a view requests layout when its params are set.
            iv_recommend.layoutParams = layoutParams
            tv_praise_num.text = data.goodSize
            tv_comment_num.text = data.commentSize
            tv_profile.text = data.descrip
            tv_name.text = data.nickName
            tv_duration.text = data.duration

            // imageUrl fills the round avatar and firstFrame fills the large image. Each shows the
            // placeholder drawable until its load finishes.
            Glide.with(context).load(data.imageUrl).placeholder(R.drawable.poster_horizatal).into(iv_head)

            Glide.with(context).load(data.firstFrame).placeholder(R.drawable.poster_horizatal).into(iv_recommend)

            // Rebinding replaces the listener, so a recycled card opens the item it currently
            // shows.
            itemView.setOnClickListener {
                // Type 0 opens HorizontalDetailActivity with only the id. Any value other than 0
                // or 1 leaves the tap with no action.
                when (data.videoType) {
                    0 -> {
                        context.startActivity(Intent(context, HorizontalDetailActivity::class.java).apply {
                            putExtra("id", data.id)
                        })
                    }
                    1 -> {
                        context.startActivity(Intent(context, ListPlayerActivity::class.java).apply {
                            putExtra("id", data.id)
                            // The recommend play type goes to the list player with the id.
                            putExtra("type", comm.play_recommend)
                        })
                    }
                }
            }
        }
    }
}
