/*
 * Lists collected articles, each showing a title with a type icon in front, the work name, the
 * description, like and comment counts, and the creation time. setData chooses the icon from
 * newsType and hands it to setDrawableInTxt. That method builds the title as an image span
 * followed by the text. Tapping a row opens ArticleDetailActivity with the article's id.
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
import androidx.recyclerview.widget.RecyclerView
import com.taltero.app.R
import com.taltero.app.bean.NewsData
import com.taltero.app.ui.activity.ArticleDetailActivity

class CollectArticleAdapter : RecyclerView.Adapter<CollectArticleAdapter.CollectTextVH>() {

    val itemList: ArrayList<NewsData> = ArrayList<NewsData>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectTextVH {
        return CollectTextVH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_collect_article, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: CollectTextVH, position: Int) {
        holder.setData(itemList[position])
    }

    class CollectTextVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * This id is taken from com.aliyun.vodplayer.R rather than the app's own R, so the
         * inflated item_collect_article layout has to contain a view with that id.
         */
        val tvTitle: TextView = itemView.findViewById(com.aliyun.vodplayer.R.id.tv_title)
        val tv_work_name: TextView = itemView.findViewById(R.id.tv_work_name)
        val tv_description: TextView = itemView.findViewById(R.id.tv_description)
        val tv_praise_num: TextView = itemView.findViewById(R.id.tv_praise_num)
        val tv_comment_num: TextView = itemView.findViewById(R.id.tv_comment_num)
        val tv_time: TextView = itemView.findViewById(R.id.tv_time)
        val iv_praise: ImageView = itemView.findViewById(R.id.iv_praise)
        val context: Context
            get() = itemView.context

        fun setData(data: NewsData) {
            // newsType 0, 1 and 2 each choose a mipmap icon. For any other value the title is not
            // written in this call, so the view keeps whatever text it held before.
            when (data.newsType) {
                0 -> setDrawableInTxt(context, tvTitle, data.newsTitle, R.mipmap.yingping)
                1 -> setDrawableInTxt(context, tvTitle, data.newsTitle, R.mipmap.info)
                2 -> setDrawableInTxt(context, tvTitle, data.newsTitle, R.mipmap.news)
            }
            tv_work_name.text = data.workName
            tv_description.text = data.newsDescription
            tv_praise_num.text = data.goodSize
            tv_comment_num.text = data.commentSize
            tv_time.text = data.createTime

            itemView.setOnClickListener {
                context.startActivity(Intent(context, ArticleDetailActivity::class.java).also {
                    it.putExtra("id", data.id)
                })
            }
        }

        /**
         * 综合影像
         * 0->影评,
         * 1->影像信息,
         * 2->要闻
         */
        fun setDrawableInTxt(context: Context?, tv: TextView?, title: String?, drawable: Int) {
            // The four characters of "logo" exist only to carry the span, which covers indexes 0
            // to 4, so the whole placeholder is drawn as the icon.
            val spanString = SpannableString("logo")
            // With a null context the icon is null, and the !! below throws a
            // NullPointerException.
            val icon = context?.resources?.getDrawable(drawable)
            // setBounds决定的了显示出来的图片的大小
            icon?.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
            val imageSpan = ImageSpan(icon!!, ImageSpan.ALIGN_CENTER)
            spanString.setSpan(imageSpan, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            // The text is cleared before appending because the holder is reused. The result is the
            // icon, then a space, then the title; a null title is rendered by the string template
            // as the text null.
            tv?.text = ""
            tv?.append(spanString)
            tv?.append(" $title")
        }
    }
}
