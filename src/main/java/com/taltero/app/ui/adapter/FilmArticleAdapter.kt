/*
 * Binds NewsData items into item_collect_article rows showing the work name, description, praise
 * and comment counts, time, author nickname and avatar, and a title led by an icon.
 * onBindViewHolder passes each item to CollectTextVH.setData, which fills the views, picks the
 * title icon from newsType and opens ArticleDetailActivity with the item's id on tap.
 * setDrawableInTxt rebuilds the title from scratch: it clears the TextView, appends a span whose
 * image replaces a four-character placeholder, then appends a space and the title.
 */
package com.taltero.app.ui.adapter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.taltero.app.R
import com.taltero.app.bean.NewsData
import com.taltero.app.ui.activity.ArticleDetailActivity
import de.hdodenhof.circleimageview.CircleImageView

class FilmArticleAdapter : RecyclerView.Adapter<FilmArticleAdapter.CollectTextVH>() {


    val itemList: ArrayList<NewsData> = ArrayList<NewsData>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectTextVH {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_collect_article, parent, false)
        return CollectTextVH(inflate)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: CollectTextVH, position: Int) {
        holder.setData(itemList[position])
    }

    class CollectTextVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val context:Context
            get() =  itemView.context
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        val ll_head = itemView.findViewById<LinearLayout>(R.id.ll_head)
        val card_video_tag = itemView.findViewById<CardView>(R.id.card_video_tag)
        val tv_work_name = itemView.findViewById<TextView>(R.id.tv_work_name)
        val tv_description = itemView.findViewById<TextView>(R.id.tv_description)
        val tv_praise_num = itemView.findViewById<TextView>(R.id.tv_praise_num)
        val tv_comment_num = itemView.findViewById<TextView>(R.id.tv_comment_num)
        val tv_time = itemView.findViewById<TextView>(R.id.tv_time)
        val iv_praise = itemView.findViewById<ImageView>(R.id.iv_praise)
        val iv_head = itemView.findViewById<CircleImageView>(R.id.iv_head)
        val tv_user_name = itemView.findViewById<TextView>(R.id.tv_user_name)


        fun setData(data: NewsData) {
            tv_work_name.text=data.workName
            tv_description.text=data.newsDescription

            tv_praise_num.text=data.goodSize
            tv_comment_num.text=data.commentSize
            tv_time.text=data.createTime
            // Both visibilities are set on every bind, so each row shows the author header and
            // hides the video tag.
            ll_head.visibility= View.VISIBLE
            card_video_tag.visibility= View.GONE
            tv_user_name.text=data.nickName

            Glide.with(context)
                    .load(data.imageUrl)
                    .placeholder(R.drawable.poster_horizatal)
                    .into(iv_head)

            // newsType 0, 1 and 2 choose the yingping, info and news mipmaps as the title icon.
            when(data.newsType){
                0->setDrawableInTxt(context,tvTitle,data.newsTitle,R.mipmap.yingping)
                1->setDrawableInTxt(context,tvTitle,data.newsTitle,R.mipmap.info)
                2->setDrawableInTxt(context,tvTitle,data.newsTitle,R.mipmap.news)
            }

            // The detail screen receives only data.id, under the "id" extra.
            itemView.setOnClickListener {
                var intent = Intent(it.context, ArticleDetailActivity::class.java)
                intent.putExtra("id",data.id)
                it.context.startActivity(intent)
            }
        }

        /**
         * Puts an icon in front of title: the four placeholder characters "logo" are covered by the
         * image span, then a space and the text follow.
         */
        fun setDrawableInTxt(context: Context?, tv: TextView?, title: String?, drawable: Int) {
            //在TextView文字前加入图片
            val spanString = SpannableString("logo")
            //设置宽高
            val img: Drawable? = context?.resources?.getDrawable(drawable)
            // ImageSpan draws the drawable within its bounds, so they are set to its intrinsic
            // width and height.
            img?.setBounds(0, 0, img.intrinsicWidth, img.intrinsicHeight)
            //2：居中对齐
            val span = ImageSpan(img!!, 2)
            // Indices 0 to 4 span exactly the four characters of "logo", so the whole placeholder
            // is drawn as the icon.
            spanString.setSpan(span, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            // append adds to the existing text, so clearing first stops a recycled holder from
            // keeping the previous row's icon and title.
            tv?.text = ""
            tv?.append(spanString)
            // A null title prints as the text "null" through string templating.
            tv?.append(" $title")
        }
    }
}
