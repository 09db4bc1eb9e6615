/*
 * Shows a mixed feed of dynamic items in a RecyclerView, where each item's type code picks both
 * the layout and how the row is filled. getItemViewType returns the type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder hands the item to DynamicVH.setData, which
 * writes the views and sets click listeners that open detail activities. For comment items (type
 * 3), the adapter also wires the album button to the network service. On a successful reply it
 * flips worksPool.myPlay on the shared item and rebinds that row, so the button redraws from the
 * new flag.
 */
package com.taltero.app.ui.adapter

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.taltero.app.R
import com.taltero.app.bean.CodeBean
import com.taltero.app.bean.DynamicItem
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import com.taltero.app.ui.activity.ArticleDetailActivity
import com.taltero.app.ui.activity.FilmDetailActivity
import com.taltero.app.ui.activity.HorizontalDetailActivity
import com.taltero.app.ui.activity.ListPlayerActivity
import com.taltero.app.ioMain
import com.taltero.app.util.ToastUtils

import io.reactivex.functions.Consumer

import per.wsj.library.AndRatingBar

class DynamicAdapter : RecyclerView.Adapter<DynamicAdapter.DynamicVH>(){
    /**
     * Callers fill and change this list, and getItemCount, getItemViewType and onBindViewHolder
     * all index into it. Any change must be followed by a notify call so the shown rows match the
     * list.
     */
    val itemList = ArrayList<DynamicItem>()

    /**
     * One holder class serves all three layouts, so its fields cover views from each of them.
     * setData writes only the group that belongs to the item's type.
     */
    class DynamicVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // 短评相关
        val rating_comment: AndRatingBar = itemView.findViewById(R.id.rating_comment)
        val iv_recommend_tag: ImageView = itemView.findViewById(R.id.iv_recommend_tag)
        val tv_comment_time: TextView = itemView.findViewById(R.id.tv_comment_time)
        val tv_comment: TextView = itemView.findViewById(R.id.tv_comment)
        val iv_work: ImageView = itemView.findViewById(R.id.iv_work)
        val tv_work_name: TextView = itemView.findViewById(R.id.tv_work_name)
        val tv_recommend_index: TextView = itemView.findViewById(R.id.tv_recommend_index)
        val tv_sketch: TextView = itemView.findViewById(R.id.tv_sketch)
        val card_dynamic_comment_work: CardView = itemView.findViewById(R.id.card_dynamic_comment_work)
        val card_add_album : CardView = itemView.findViewById(R.id.card_add_album)
        val iv_add_album : ImageView = itemView.findViewById(R.id.iv_add_album)
        val tv_add_album : TextView = itemView.findViewById(R.id.tv_add_album)

        // 资讯
        val tvTitle: TextView = itemView.findViewById(R.id.tv_article_title)
        val tv_article_name: TextView = itemView.findViewById(R.id.tv_article_name)
        val tv_article_time: TextView = itemView.findViewById(R.id.tv_article_time)
        val card_dynamic_article_name: CardView = itemView.findViewById(R.id.card_dynamic_article_name)

        // 视频
        val tv_dynamic_video_name: TextView = itemView.findViewById(R.id.tv_dynamic_video_name)
        val iv_dynamic_video: ImageView = itemView.findViewById(R.id.iv_dynamic_video)
        val tv_dynamic_video_time: TextView = itemView.findViewById(R.id.tv_dynamic_video_time)
        val tv_dynamic_video_duration: TextView = itemView.findViewById(R.id.tv_dynamic_video_duration)
        val tv_video_desc: TextView = itemView.findViewById(R.id.tv_video_desc)
        val card_dynamic_video_name: CardView = itemView.findViewById(R.id.card_dynamic_video_name)

        // Read from itemView on each access and used for Glide, resources, toasts and starting
        // activities.
        val context: Context
            get() = itemView.context

        // Branches on the same type codes as onCreateViewHolder. A type other than 0, 1 or 3 gets
        // the article layout, but this method writes nothing for it. Listeners are set again on
        // every bind because recycled holders keep the ones from their previous item.
        fun setData(item: DynamicItem) {
            val worksPool = item.worksPool
            when (item.type) {
                0 -> {
                    // A video with no linked work hides the work-name card instead of showing
                    // empty text.
                    if (worksPool != null) {
                        tv_dynamic_video_name.text = worksPool.workName
                        card_dynamic_video_name.visibility = View.VISIBLE
                    } else {
                        card_dynamic_video_name.visibility = View.GONE
                    }

                    // The vertical poster placeholder shows while the cover loads.
                    Glide.with(context).load(item.coverUrl).placeholder(R.drawable.poster_vertical).into(iv_dynamic_video)

                    tv_dynamic_video_time.text = item.createTime
                    tv_dynamic_video_duration.text = item.duration
                    tv_video_desc.text = item.descrip

                    itemView.setOnClickListener {
                        // videoType 0 opens the horizontal detail screen and 1 opens the list
                        // player, both keyed by the item id. Any other value makes the click do
                        // nothing.
                        when(item.videoType){
                            0 -> {
                                val intent = Intent(context, HorizontalDetailActivity::class.java)
                                intent.putExtra("id", item.id)
                                context.startActivity(intent)
                            }
                            1 -> {
                                val intent = Intent(context, ListPlayerActivity::class.java)
                                intent.putExtra("id", item.id)
                                // Extra type play_dynamic is passed through to ListPlayerActivity
                                // unchanged; its meaning lives in that activity.
                                intent.putExtra("type", comm.play_dynamic)
                                context.startActivity(intent)
                            }
                        }
                    }
                }
                1 -> {
                    // newsType only picks the icon placed before the description. Any other value
                    // leaves tvTitle untouched.
                    when(item.newsType){
                        0 -> {
                            setDrawableInTxt(context, tvTitle, item.descrip, R.mipmap.yingping)
                        }
                        1 -> {
                            setDrawableInTxt(context, tvTitle, item.descrip, R.mipmap.info)
                        }
                        2 -> {
                            setDrawableInTxt(context, tvTitle, item.descrip, R.mipmap.news)
                        }
                    }
                    tv_article_time.text = item.createTime

                    if (worksPool != null) {
                        card_dynamic_article_name.visibility = View.VISIBLE
                        tv_article_name.text = worksPool.workName
                    } else {
                        card_dynamic_article_name.visibility = View.GONE
                    }

                    // The whole row opens the article screen with the item id.
                    itemView.setOnClickListener {
                        val intent = Intent(context, ArticleDetailActivity::class.java)
                        intent.putExtra("id", item.id)
                        context.startActivity(intent)
                    }
                }
                3 -> {
                    // The score is halved before it is shown, so an average of 8 appears as a
                    // rating of 4.
                    rating_comment.rating = item.average / 2
                    // Only the value 1 shows the recommended tag; every other value shows the
                    // not-recommended one.
                    if (item.isRecommend == 1){
                        Glide.with(context).load(R.drawable.item_recommend_yes).into(iv_recommend_tag)
                    } else {
                        Glide.with(context).load(R.drawable.item_recommend_no).into(iv_recommend_tag)
                    }
                    tv_comment_time.text = item.createTime
                    tv_comment.text = item.descrip

                    // Comment items require a linked work. The !! throws NullPointerException when
                    // worksPool is null, and after it the rest of this branch treats worksPool as
                    // non-null.
                    Glide.with(context).load(worksPool!!.banners).placeholder(R.drawable.poster_vertical).into(iv_work)
                    tv_recommend_index.text = worksPool.recommendIndex
                    tv_work_name.text = worksPool.workName
                    tv_sketch.text = worksPool.sketch

                    // 片单标识
                    if (worksPool.myPlay){
                        card_add_album.setCardBackgroundColor(context.resources.getColor(R.color.color_aa))
                        Glide.with(context).load(R.drawable.already_follow).into(iv_add_album)
                        tv_add_album.text = "已加"
                    } else {
                        card_add_album.setCardBackgroundColor(context.resources.getColor(R.color.color_ea))
                        Glide.with(context).load(R.drawable.add_album).into(iv_add_album)
                        tv_add_album.text = "片单"
                    }

                    // 条目点击事件
                    card_dynamic_comment_work.setOnClickListener {
                        val intent = Intent(context, FilmDetailActivity::class.java)
                        intent.putExtra("workId",worksPool.id )
                        intent.putExtra("wordCode", worksPool.wordCode)
                        context.startActivity(intent)
                    }
                }
            }
        }

        // The title is built as an icon span followed by a space and the text, e.g. [icon] + " " +
        // descrip. A null title appears as the word "null".
        fun setDrawableInTxt(context: Context?, tv: TextView?, title: String?, drawable: Int) {
            // The four-character placeholder exists only to be covered by the image span. Its
            // visible text never shows.
            val spanString = SpannableString("logo")
            val icon = context?.resources?.getDrawable(drawable)
            // ImageSpan draws the drawable inside its bounds, so the bounds are set to the icon's
            // natural size.
            icon?.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
            // 用ImageSpan对象替换"logo"文字
            val span = ImageSpan(icon!!, ImageSpan.ALIGN_CENTER)
            // 包括0但不包括4
            spanString.setSpan(span, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            // 将图标显示在TextView上
            tv?.text = ""
            tv?.append(spanString)
            tv?.append(" $title")
        }

    }

    /**
     * viewType is the item's type code from getItemViewType. Type 2 and any unknown value fall
     * back to the article layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DynamicVH {
        when(viewType){
            0 -> {
                return DynamicVH(LayoutInflater.from(parent.context).inflate(R.layout.item_dynamic_video, parent, false))
            }
            1 -> {
                return DynamicVH(LayoutInflater.from(parent.context).inflate(R.layout.item_dynamic_article, parent, false))
            }
            3 -> {
                return DynamicVH(LayoutInflater.from(parent.context).inflate(R.layout.item_dynamic_comment, parent, false))
            }
            else -> {
                return DynamicVH(LayoutInflater.from(parent.context).inflate(R.layout.item_dynamic_article, parent, false))
            }
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * The type code itself is used as the view type, so RecyclerView recycles holders only between
     * items with the same code.
     */
    override fun getItemViewType(position: Int): Int {
        return itemList[position].type
    }

    /**
     * setData fills the row first, and type 3 rows then get the album-button listener, which needs
     * the adapter's notify methods.
     */
    override fun onBindViewHolder(holder: DynamicVH, position: Int) {
        val item = itemList[position]
        holder.setData(item)

        when(item.type){
            3 -> {
                // myPlay is read when the click happens, not when the row is bound. So a second
                // click after a successful toggle sends the opposite request.
                holder.card_add_album.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (item.worksPool.myPlay){
                            // 取消片单同步服务器
                            NetWork.service.removeMyPlay(item.worksPool.wordCode).ioMain().subscribe(object : Consumer<CodeBean> {
                                override fun accept(bean: CodeBean?) {
                                    // Only the OK code changes local state. Any other code shows
                                    // the server's message.
                                    if (bean!!.code == comm.code_ok) {
                                        item.worksPool.myPlay = false
                                        // Rebinding this position reruns setData, which redraws
                                        // the button from the flag that was just cleared.
                                        notifyItemChanged(position)
                                    } else {
                                        ToastUtils.showShort(holder.context, bean.message)
                                    }
                                }
                            }, Consumer<Throwable> { ToastUtils.showException(holder.context, it) })
                        } else {
                            // 添加片单同步服务器
                            NetWork.service.addMyPlay(item.worksPool.wordCode).ioMain().subscribe(object : Consumer<CodeBean> {
                                override fun accept(bean: CodeBean?) {
                                    if (bean!!.code == comm.code_ok) {
                                        item.worksPool.myPlay = true
                                        // Rebinding this position reruns setData, which now shows
                                        // the added state.
                                        notifyItemChanged(position)
                                    } else {
                                        ToastUtils.showShort(holder.context, bean.message)
                                    }
                                }
                            }, Consumer<Throwable> { ToastUtils.showException(holder.context, it) })
                        }
                    }
                })
            }
        }

    }

}
