/*
 * Feeds a staggered-grid RecyclerView with three fixed header rows (banner, subject list, album
 * strip) followed by one card per entry of itemList. getItemViewType maps positions 0, 1 and 2 to
 * the header types and every later position to TYPE_ITEM. onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder sends each holder to setBanner, setSubject, setAlbum or setData.
 * All four layouts share one holder class, so views missing from a layout come back null from
 * findViewById, and each bind path touches only its own layout's views. The list fields are public
 * and mutable, and nothing in this adapter calls a notify method when they are reassigned.
 */
package com.taltero.app.ui.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.taltero.app.R
import com.taltero.app.bean.Album
import com.taltero.app.bean.BannerData
import com.taltero.app.bean.RecommendData
import com.taltero.app.bean.Special
import com.taltero.app.net.comm
import com.taltero.app.ui.activity.ArticleDetailActivity
import com.taltero.app.ui.activity.HorizontalDetailActivity
import com.taltero.app.ui.activity.ListPlayerActivity
import com.taltero.app.ui.activity.LoginActivity
import com.taltero.app.ui.activity.WebPlayActivity
import com.taltero.app.util.ScreenUtil
import com.taltero.app.util.SpUtil
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator

import de.hdodenhof.circleimageview.CircleImageView

class RecommendAdapter : RecyclerView.Adapter<RecommendAdapter.RecommendVH>() {
    /**
     * View type constants returned by getItemViewType: banner is 0, subject is 1, album is 2 and
     * TYPE_ITEM is 3.
     */
    private val TYPE_HEADER_SUBJECT = 1
    private val TYPE_HEADER_ALBUM = 2
    private val TYPE_HEADER_BANNER = 0
    /**
     * Incremented once per onCreateViewHolder call; bindCount is incremented once per
     * onBindViewHolder call. Nothing here reads either counter.
     */
    var count: Int = 0
    var bindCount: Int = 0
    private val TYPE_ITEM = 3
    /**
     * Card data, where entry i is shown at adapter position i + 3, after the three headers.
     */
    val itemList = ArrayList<RecommendData>()
    /**
     * Read only when the banner header is bound; the subject and album lists below are likewise
     * read only when their headers are bound.
     */
    var bannerList: List<BannerData> = emptyList()
    var specialList: List<Special> = emptyList()
    var albumList: List<Album> = emptyList()
    /**
     * Holder for every view type; which fields are non-null depends on the layout inflated in
     * onCreateViewHolder.
     */
    class RecommendVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val card_header = itemView.findViewById<CardView>(R.id.card_header)
        val banner = itemView.findViewById<Banner<BannerData, BannerImageAdapter<BannerData>>>(R.id.banner)
        val fl_subject = itemView.findViewById<FrameLayout>(R.id.fl_subject)
        val rv_subject = itemView.findViewById<RecyclerView>(R.id.rv_subject)
        val ll_album = itemView.findViewById<LinearLayout>(R.id.ll_album)
        val rv_album = itemView.findViewById<RecyclerView>(R.id.rv_album)
        val iv_recommend = itemView.findViewById<ImageView>(R.id.iv_recommend)
        val iv_play = itemView.findViewById<ImageView>(R.id.iv_play)
        val iv_tag = itemView.findViewById<ImageView>(R.id.iv_tag)
        val tv_praise_num = itemView.findViewById<TextView>(R.id.tv_praise_num)
        val tv_comment_num = itemView.findViewById<TextView>(R.id.tv_comment_num)
        val tv_duration = itemView.findViewById<TextView>(R.id.tv_duration)
        val tv_profile = itemView.findViewById<TextView>(R.id.tv_profile)
        val tv_name = itemView.findViewById<TextView>(R.id.tv_name)
        val iv_head = itemView.findViewById<CircleImageView>(R.id.iv_head)
        // Created on a holder's first setSubject call and reused on later rebinds of that holder;
        // the album adapter below works the same way.
        private val mSubjectAdapter: SubjectAdapter by lazy {
            SubjectAdapter()
        }
        private val mAlbumAdapter: HomeAlbumAdapter by lazy {
            HomeAlbumAdapter()
        }
        val context: Context
            get() = itemView.context
        /** The bitmap load that sizes the cover of the item bound last; cleared on the next bind. */
        private var ratioTarget: SimpleTarget<Bitmap?>? = null

        fun setData(data: RecommendData) {
            // A load still running for the item bound before is dropped, so its bitmap cannot size
            // this item's cover.
            ratioTarget?.let { Glide.with(context).clear(it) }
            // The same params object is changed later, inside the async bitmap callback, if the
            // ratio has to be measured.
            val params = iv_recommend.layoutParams
            Glide.with(context).load(data.firstFrame).into(iv_recommend)
            val screenWidth = ScreenUtil.getInstance().getScreenWidth(context)
            val padding = ScreenUtil.getInstance().dp2px(context, 30f)
            // Card width is half of the screen width after 30 dp are taken off, using integer
            // division. For example, a 1080 px screen at density 3 gives (1080 - 90) / 2 = 495 px.
            val itemWidth = (screenWidth - padding) / 2
            // A ratio of 0 marks the cover's aspect as unknown, which also keeps the else branch
            // from dividing by zero.
            if (data.ratio == 0F) {
                // No known ratio: size the cover from the loaded bitmap
                ratioTarget = Glide.with(context).asBitmap().load(data.firstFrame).into(object : SimpleTarget<Bitmap?>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                        if (resource != null && resource.width != 0 && resource.height != 0) {
                            // Width over height. A 1280x720 bitmap gives about 1.78, so a 495 px
                            // card gets a height of 278 px.
                            val ratio = resource.width.toFloat() / resource.height
                            if (ratio != 0f && itemWidth != 0) {
                                params.width = itemWidth
                                params.height = (itemWidth / ratio).toInt()
                                iv_recommend.layoutParams = params
                            }
                        }
                    }
                })
            } else {
                params.width = itemWidth
                // With a given ratio of 0.75 and a 495 px card, the height is 495 / 0.75 = 660 px,
                // truncated to an Int.
                params.height = (itemWidth / data.ratio).toInt()
                iv_recommend.layoutParams = params
            }
            tv_praise_num.text = data.goodSize
            tv_comment_num.text = data.commentSize
            tv_name.text = data.nickName
            tv_duration.text = data.duration
            Glide.with(context).load(data.imageUrl).placeholder(R.drawable.poster_horizatal).into(iv_head)
            // topicType 0 shows the play icon and the description. topicType 1 shows a tag icon
            // and the news title, with the icon picked by newsType 0, 1 or 2. Other topic types
            // leave these views as the previous bind set them.
            when (data.topicType) {
                0 -> {
                    iv_play.visibility = View.VISIBLE
                    iv_tag.visibility = View.GONE
                    tv_profile.text = data.descrip
                }
                1 -> {
                    iv_play.visibility = View.GONE
                    iv_tag.visibility = View.VISIBLE
                    tv_profile.text = data.newsTitle
                    when (data.newsType) {
                        0 -> {
                            Glide.with(context).load(R.mipmap.yingping).into(iv_tag)
                        }
                        1 -> {
                            Glide.with(context).load(R.mipmap.info).into(iv_tag)
                        }
                        2 -> {
                            Glide.with(context).load(R.mipmap.news).into(iv_tag)
                        }
                    }
                }
                else -> {
                }
            }
            // The listener captures this bind's data, and each rebind replaces it, so a recycled
            // card opens the item it currently shows.
            itemView.setOnClickListener {
                when (data.topicType) {
                    0 -> {
                        // videoType 0 opens HorizontalDetailActivity. videoType 1 opens
                        // ListPlayerActivity with type play_recommend. Any other videoType does
                        // nothing on click.
                        when (data.videoType) {
                            0 -> {
                                val intent = Intent(context, HorizontalDetailActivity::class.java)
                                intent.putExtra("id", data.id)
                                context.startActivity(intent)
                            }
                            1 -> {
                                val intent = Intent(context, ListPlayerActivity::class.java)
                                intent.putExtra("id", data.id)
                                intent.putExtra("type", comm.play_recommend)
                                context.startActivity(intent)
                            }
                        }
                    }
                    // topicType 1 opens the article screen by id. Any other topicType does nothing
                    // on click.
                    1 -> {
                        val intent = Intent(context, ArticleDetailActivity::class.java)
                        intent.putExtra("id", data.id)
                        context.startActivity(intent)
                    }
                }
            }
        }

        // Each bind installs a new image adapter over the given list, attaches the circle
        // indicator and starts the banner again.
        fun setBanner(data: List<BannerData>) {
            banner.setAdapter(object : BannerImageAdapter<BannerData>(data) {
                override fun onBindView(holder: BannerImageHolder, data: BannerData?, position: Int, size: Int) {
                    Glide.with(context).load(data?.pic).into(holder.imageView)
                }
            }).setOnBannerListener { bean: Any?, position: Int ->
                val bannerData = data[position]
                // A banner with a null or empty url ignores the click.
                if (bannerData.url.isNullOrEmpty()) {
                    return@setOnBannerListener
                }
                // With no stored token, the user is sent to LoginActivity. With a token, the
                // banner url opens in WebPlayActivity.
                val token = SpUtil.getInstance().getString("token")
                if (token.isNullOrEmpty()) {
                    context.startActivity(Intent(context, LoginActivity::class.java))
                } else {
                    val intent = Intent(context, WebPlayActivity::class.java)
                    intent.putExtra("bannerUrl", bannerData.url)
                    context.startActivity(intent)
                }
            }.setIndicator(CircleIndicator(context)).start()
        }

        fun setSubject(specialList: List<Special>) {
            // The cast requires the parent RecyclerView to use a StaggeredGridLayoutManager, or it
            // throws ClassCastException. isFullSpan stretches this header across all columns.
            val params = fl_subject.layoutParams as StaggeredGridLayoutManager.LayoutParams
            params.isFullSpan = true
            mSubjectAdapter.itemList = specialList
            rv_subject.adapter = mSubjectAdapter
            rv_subject.layoutManager = LinearLayoutManager(context)
        }

        fun setAlbum(albumList: List<Album>) {
            val params = ll_album.layoutParams as StaggeredGridLayoutManager.LayoutParams
            rv_album.adapter = mAlbumAdapter
            rv_album.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            params.isFullSpan = true
            // An empty album list leaves the adapter's previous items in place instead of clearing
            // them.
            if (albumList.isNotEmpty()) {
                mAlbumAdapter.itemList = albumList
                mAlbumAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendVH {
        // Every view type, including TYPE_ITEM, returns a freshly inflated holder. Any viewType
        // other than 0, 1 or 2 gets the card layout.
        count++
        when (viewType) {
            TYPE_HEADER_BANNER -> {
                val inflate = LayoutInflater.from(parent.context).inflate(R.layout.header_recommend_banner, parent, false)
                return RecommendVH(inflate)
            }
            TYPE_HEADER_SUBJECT -> {
                val inflate = LayoutInflater.from(parent.context).inflate(R.layout.header_subject, parent, false)
                return RecommendVH(inflate)
            }
            TYPE_HEADER_ALBUM -> {
                val inflate = LayoutInflater.from(parent.context).inflate(R.layout.header_album, parent, false)
                return RecommendVH(inflate)
            }
            else -> {
                val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_recommend, parent, false)
                return RecommendVH(inflate)
            }
        }
    }

    override fun getItemCount(): Int {
        // The three header rows are always counted, so an empty itemList still yields three rows.
        return itemList.size + 3
    }

    override fun onBindViewHolder(holder: RecommendVH, position: Int) {
        bindCount++
        when (holder.itemViewType) {
            TYPE_HEADER_BANNER -> {
                // Makes the banner card span all columns of the staggered grid.
                val layoutParams = holder.card_header.layoutParams as StaggeredGridLayoutManager.LayoutParams
                layoutParams.isFullSpan = true
                val params = holder.banner.layoutParams
                // The banner is the screen width less 20 dp, with a height of 3/7 of that width.
                // The division runs first, so a 1020 px width gives 1020 / 7 = 145, then 145 * 3 =
                // 435 px.
                val bannerWidth = ScreenUtil.getInstance().getScreenWidth(holder.context) - ScreenUtil.getInstance().dp2px(holder.context, 20f)
                params.width = bannerWidth
                params.height = bannerWidth / 7 * 3
                holder.banner.layoutParams = params
                holder.setBanner(bannerList)
            }
            TYPE_HEADER_SUBJECT -> {
                holder.setSubject(specialList)
            }
            TYPE_HEADER_ALBUM -> {
                holder.setAlbum(albumList)
            }
            else -> {
                // Takes away the three header rows to get the index into itemList. Positions 3 and
                // above always reach this branch.
                val data = itemList[position - 3]
                holder.setData(data)
            }
        }
    }

    /**
     * Position alone decides the type. The first three positions are headers whatever the lists
     * hold, and every later position is a card.
     */
    override fun getItemViewType(position: Int): Int {
        val viewType: Int
        when (position) {
            0 -> {
                viewType = TYPE_HEADER_BANNER
            }
            1 -> {
                viewType = TYPE_HEADER_SUBJECT
            }
            2 -> {
                viewType = TYPE_HEADER_ALBUM
            }
            else -> {
                viewType = TYPE_ITEM
            }
        }
        return viewType
    }
}
