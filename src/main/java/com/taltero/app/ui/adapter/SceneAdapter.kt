/*
 * Shows a vertical list of video cards and moves one shared AliyunVodPlayerView into whichever row
 * is fully visible, so only that row plays while the others show a cover image and a play icon.
 * onBindViewHolder and the scroll listener decide which row gets the player, using the layout
 * manager's first completely visible position or the position last recorded in mFirstVisibleItem.
 * Each SceneVH fills its card from a columnForListData item and sends follow, praise, collect and
 * share actions to NetWork.service, changing the item and the views only when the reply code is
 * comm.code_ok. The host must set mRecyclerView and vodPlayerView and attach getScrollListener()
 * before binding starts. isOnPause, set through onPause and onResume, keeps the player from
 * starting while the screen is paused.
 */
package com.taltero.app.ui.adapter

import android.content.Context
import android.content.Intent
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

import com.aliyun.player.bean.InfoCode
import com.aliyun.player.source.UrlSource
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView
import com.bumptech.glide.Glide
import com.taltero.app.R
import com.taltero.app.bean.CodeBean
import com.taltero.app.bean.columnForListData
import com.taltero.app.dialog.ShareDialog
import com.taltero.app.ioMain
import com.taltero.app.listener.OnPortraitChangeListener
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import com.taltero.app.ui.activity.HorizontalDetailActivity
import com.taltero.app.ui.activity.ListPlayerActivity
import com.taltero.app.ui.activity.ReportActivity
import com.taltero.app.util.LogUtil
import com.taltero.app.util.MobileUtil
import com.taltero.app.util.ScreenUtil
import com.taltero.app.util.ShareUtil
import com.taltero.app.util.ToastUtils

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.item_scene.view.*

import okhttp3.MultipartBody

class SceneAdapter : RecyclerView.Adapter<SceneAdapter.SceneVH>() {
    /**
     * Holders cached by the adapter position they were last bound to. Binding a position replaces
     * its entry, and entries are never removed, so a recycled holder can sit under several keys.
     * The scroll listener uses this map to find the row to play in and to detach the player from
     * every row.
     */
    val holderMap = sortedMapOf<Int, SceneVH>()
    var listener: OnPortraitChangeListener? = null
    var mRecyclerView: RecyclerView? = null
    /**
     * A single player instance shared by all rows. It is moved between the rows' fl_play
     * containers and is never copied per row.
     */
    var vodPlayerView: AliyunVodPlayerView? = null
    /**
     * Counts how many holders have been created. It is used only in the log line.
     */
    private var count = 0
    /**
     * The last fully visible position seen when scrolling stopped, or -1 before any scroll has
     * settled. It is used when no row is fully visible and by share().
     */
    private var mFirstVisibleItem: Int = -1
    val itemList = ArrayList<columnForListData>()

    /**
     * While true, the player is not attached on scroll, and an auto-play start is paused at once.
     */
    var isOnPause = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SceneVH {
        val inflater = LayoutInflater.from(parent.context)

        val view = inflater.inflate(R.layout.item_scene, parent, false)
        count++
        LogUtil.i("Scene onCreateViewHolder被调用了 " + count + " 次")
        return SceneVH(view)

    }

    override fun getItemCount() = itemList.size

    /**
     * mRecyclerView must be set before the first bind, because the cast to LinearLayoutManager
     * throws on null. The row that holds the player is chosen in this order: position 0 on the
     * first layout, when nothing is fully visible yet and mFirstVisibleItem is -1; otherwise the
     * fully visible position; otherwise mFirstVisibleItem.
     */
    override fun onBindViewHolder(holder: SceneVH, position: Int) {
        holderMap[position] = holder
        val itemPosition = (mRecyclerView?.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        // The listener is set again on every bind, and each time it has the same effect: it
        // cancels autoplay that fires while the screen is paused.
        vodPlayerView?.setOnInfoListener { bean ->
            when (bean!!.code) {
                InfoCode.AutoPlayStart -> {
                    if (isOnPause)
                        vodPlayerView?.pause()
                }
                else -> {}
            }
        }
        // On the first layout no child is measured yet, so the layout manager reports -1 and the
        // first row gets the player. For example, at start itemPosition is -1 and position 0 takes
        // this branch.
        if (itemPosition == -1 && position == 0) {
            holder.iv_play_pause.visibility = View.GONE
            holder.setData(itemList[position], true, listener)
            holder.addPlayerView(vodPlayerView, itemList[position], listener)
        } else {
            if (itemPosition == -1) {
                // Nothing is fully visible, for example in the middle of a fling, so the row
                // recorded when scrolling last stopped keeps the player.
                if (position == mFirstVisibleItem) {
                    holder.iv_play_pause.visibility = View.GONE
                    holder.addPlayerView(vodPlayerView, itemList[position], listener)
                } else {
                    holder.iv_play_pause.visibility = View.VISIBLE

                    holder.removePlayerView(vodPlayerView)
                }
                holder.setData(itemList[position], mFirstVisibleItem == position, listener)
            } else {
                if (position == itemPosition) {
                    holder.iv_play_pause.visibility = View.GONE
                    holder.addPlayerView(vodPlayerView, itemList[position], listener)
                } else {
                    holder.iv_play_pause.visibility = View.VISIBLE

                    holder.removePlayerView(vodPlayerView)
                }
                holder.setData(itemList[position], itemPosition == position, listener)
            }
        }
    }

    /**
     * Holds one video card's views and binds an item's data and click actions. It also attaches or
     * detaches the shared player in its fl_play container.
     */
    class SceneVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv_scene: ImageView = itemView.findViewById(R.id.iv_scene)
        val llShare: LinearLayout

        init {
            llShare = itemView.findViewById(R.id.ll_share)
        }

        val tv_nick_name: TextView = itemView.tv_nick_name
        val tv_profile: TextView = itemView.tv_profile
        val iv_head: ImageView = itemView.iv_head
        val iv_praise: ImageView = itemView.iv_praise
        val card_follow: CardView = itemView.card_follow
        val tv_follow: TextView = itemView.tv_follow
        val ll_praise: LinearLayout = itemView.ll_praise
        val tv_praise_num: TextView = itemView.tv_praise_num
        val ll_comment: LinearLayout = itemView.ll_comment
        val ll_space: LinearLayout = itemView.ll_space
        val tv_comment_num: TextView = itemView.tv_comment_num
        val fl_play: FrameLayout = itemView.findViewById(R.id.fl_play)
        val card_play: CardView = itemView.findViewById(R.id.card_play)
        val view_alpha: View = itemView.findViewById(R.id.view_alpha)
        val iv_play_pause: ImageView = itemView.findViewById(R.id.iv_play_pause)
        /**
         * The playback position to seek to when the player is attached. It is used only when it is
         * nonzero.
         */
        var currentPositon: Long = 0
        /**
         * The id of the bound item, replaced on every setData.
         */
        var id = 0
        /**
         * The card is given a 16:9 height from the screen width. Integer division runs first: for
         * a width of 1080, 1080 / 16 = 67 and 67 * 9 = 603, not 607.5. The click handlers read and
         * change the passed data object, so the new follow, praise and collect states stay in the
         * list and show again on rebind.
         */
        fun setData(data: columnForListData, isAuto: Boolean, listener: OnPortraitChangeListener?) {
            id = data.id
            val width = ScreenUtil.getInstance().getScreenWidth(context)
            val layoutParams = card_play.layoutParams
            layoutParams.height = width / 16 * 9
            card_play.layoutParams = layoutParams
            Glide.with(context).load(data.coverUrl).placeholder(R.drawable.poster_horizatal).into(iv_scene)
            Glide.with(context).load(data.imageUrl).placeholder(R.drawable.poster_horizatal).into(iv_head)
            tv_nick_name.text = data.nickName
            tv_profile.text = data.descrip
            // The label and color follow the item's follow flag. The follow click handler sets the
            // same pair again after a successful request.
            if (data.follow) {
                tv_follow.text = "已关注"
                card_follow.setCardBackgroundColor(context.resources.getColor(R.color.color_aa))
            } else {
                card_follow.setCardBackgroundColor(context.resources.getColor(R.color.color_ea))
                tv_follow.text = "+关注"
            }
            if (data.great) {
                Glide.with(context).load(R.drawable.praise_ea).into(iv_praise)
            } else {
                Glide.with(context).load(R.drawable.praise_aa).into(iv_praise)
            }

            // goodSize and commentSize are shown as given. The praise handlers later replace the
            // count with the value the server returns.
            tv_praise_num.text = data.goodSize
            tv_comment_num.text = data.commentSize

            // videoType 0 opens the horizontal detail screen. Type 1 opens the list player with
            // the recommend play type. Any other value does nothing. ll_space below has the same
            // branches.
            view_alpha.setOnClickListener {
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
            // The request sends the creator's user id as a multipart form field. The current
            // follow flag chooses between cancel and follow, so a tap toggles the state. A failure
            // code or an exception shows a toast and leaves the flag and the views unchanged.
            card_follow.setOnClickListener {
                val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("id", data.createUserId.toString()).build()
                if (data.follow) {
                    NetWork.service.cancelFollow(body).ioMain()
                            .subscribe(Consumer { bean: CodeBean ->
                                if (bean.code != comm.code_ok) {
                                    ToastUtils.showShort(context, bean?.message)
                                } else {
                                    data.follow = false
                                    card_follow.setCardBackgroundColor(context.resources.getColor(R.color.color_ea))
                                    tv_follow.text = "+关注"
                                }
                            }, Consumer { e: Throwable -> ToastUtils.showException(context, e) })
                } else {
                    NetWork.service.follow(body).ioMain()
                            .subscribe(Consumer { bean: CodeBean ->
                                if (bean.code != comm.code_ok) {
                                    ToastUtils.showShort(context, bean?.message)
                                } else {
                                    data.follow = true
                                    tv_follow.text = "已关注"
                                    card_follow.setCardBackgroundColor(context.resources.getColor(R.color.color_aa))
                                }
                            }, Consumer { e: Throwable -> ToastUtils.showException(context, e) })
                }
            }
            // Praise is toggled on the item id with type 0. On success the count text is set from
            // bean.data, the server's value, and is not computed on the device.
            ll_praise.setOnClickListener {
                if (data.great) {
                    NetWork.service.greatCancel(data.id, 0).ioMain()
                            .subscribe(Consumer { bean: CodeBean ->
                                if (bean.code != comm.code_ok) {
                                    ToastUtils.showShort(context, bean?.message)
                                } else {
                                    data.great = false
                                    tv_praise_num.text = bean.data
                                    Glide.with(context).load(R.drawable.praise_aa).into(iv_praise)
                                }
                            }, Consumer { e: Throwable -> ToastUtils.showException(context, e) })
                } else {
                    NetWork.service.great(data.id, 0).ioMain()
                            .subscribe(Consumer { bean: CodeBean ->
                                if (bean.code != comm.code_ok) {
                                    ToastUtils.showShort(context, bean?.message)
                                } else {
                                    data.great = true
                                    tv_praise_num.text = bean.data
                                    Glide.with(context).load(R.drawable.praise_ea).into(iv_praise)
                                }
                            }, Consumer { e: Throwable -> ToastUtils.showException(context, e) })
                }
            }
            llShare.setOnClickListener {
                // The dialog is shown first and then given the item's collect state. Its collect
                // action dismisses it and toggles the collection the same way follow is toggled.
                // The share action builds a link that carries the item id. Report opens
                // ReportActivity with the item id as workId and reportType 0.
                val dialog = ShareDialog(context, R.style.dialog_from_bottom)
                dialog.show()
                dialog.setIsCollect(data.collection)
                dialog.setOnCollectClickListener {
                    dialog.dismiss()
                    if (data.collection) {
                        NetWork.service.collectCancel(data.id, 0).ioMain()
                                .subscribe(Consumer { bean: CodeBean ->
                                    if (bean.code != comm.code_ok) {
                                        ToastUtils.showShort(context, bean?.message)
                                    } else {
                                        data.collection = false
                                        ToastUtils.showShort(context, "已取消收藏")
                                    }
                                }, Consumer { e: Throwable -> ToastUtils.showException(context, e) })
                    } else {

                        NetWork.service.collect(data.id, 0).ioMain()
                                .subscribe(Consumer { bean: CodeBean ->
                                    if (bean.code != comm.code_ok) {
                                        ToastUtils.showShort(context, bean?.message)
                                    } else {
                                        data.collection = true
                                        ToastUtils.showShort(context, "收藏成功")
                                    }
                                }, Consumer { e: Throwable -> ToastUtils.showException(context, e) })
                    }
                }
                dialog.setOnShareClickListener { type ->
                    ShareUtil.shareH5(context, "http://creator.share-host.example/cross?video_id=" + data.id, data.descrip, data.coverUrl, type)
                }
                dialog.setOnReportClickListener {
                    val intent = Intent(context, ReportActivity::class.java)
                    intent.putExtra("workId", data.id)
                    intent.putExtra("reportType", 0)
                    context.startActivity(intent)
                }
            }
            ll_space.setOnClickListener {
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
            Glide.with(context).load(data.coverUrl).placeholder(R.drawable.poster_horizatal).into(iv_scene)
        }

        /**
         * Resolved from itemView on every access, so it is the context of the list that inflated
         * the row.
         */
        val context: Context
            get() = itemView.context

        fun addPlayerView(vodPlayerView: AliyunVodPlayerView?, data: columnForListData, listener: OnPortraitChangeListener?) {
            // The shared player is taken out of its old parent first: a refresh rebinds row 0 while
            // its row still holds the player.
            (vodPlayerView?.parent as? ViewGroup)?.removeView(vodPlayerView)
            fl_play.addView(vodPlayerView)
            // While the player sits in the row, the cover image is hidden. removePlayerView shows
            // it again.
            iv_scene.visibility = View.GONE

            val urlSource = UrlSource()
            urlSource.setUri(data.aliyunUrl)
            vodPlayerView?.setKeepScreenOn(true)
            vodPlayerView?.setAutoPlay(true)
            vodPlayerView?.setCoverUri(data.coverUrl)
            vodPlayerView?.setLocalSource(urlSource)
            // Adding the player also counts as a play: one addPlay request is sent for each
            // attach, and its result and errors are ignored.
            NetWork.service.addPlay(data.id).ioMain().subscribe({}, {})
            // Lock mode 2 stops the player and any other value resumes it. The mode, the video URL
            // and the player are then passed to the host's listener.
            vodPlayerView?.setLockPortraitMode { if (it == 2) vodPlayerView.onStop() else vodPlayerView.onResume(); listener?.onChanged(it, data.aliyunUrl, vodPlayerView) }
            // When playback completes, playOver is reported with the duration divided by 1000 and
            // the device code. For example, a duration of 125000 is sent as 125.
            vodPlayerView?.setOnCompletionListener { NetWork.service.playOver(data.id, vodPlayerView.duration.toLong() / 1000, MobileUtil.getMobileCode()).ioMain().subscribe({}, {}) }
            // The seek runs after the source is set, so that it applies to the newly loaded video.
            if (currentPositon != 0L) {
                vodPlayerView?.seekTo(currentPositon)
            }
        }

        /**
         * The row changes only if it is the player's current parent. Calling this on every cached
         * holder leaves rows without the player as they are.
         */
        fun removePlayerView(vodPlayerView: AliyunVodPlayerView?) {
            if (vodPlayerView?.parent == fl_play) {
                fl_play.removeView(vodPlayerView)
                iv_scene.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Returns a new listener each time it is called, so the host should attach it once. Any state
     * other than idle (dragging or settling) stops playback, so video never plays while the list
     * moves.
     */
    fun getScrollListener() = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Once scrolling stops, move the player into the first fully visible item
                val itemPosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                // If no row is fully visible when scrolling stops, nothing changes and the player
                // stays stopped.
                if (itemPosition != -1) {
                    mFirstVisibleItem = itemPosition
                    // The position must have been bound and cached in holderMap, or the !! throws.
                    val vh = holderMap[itemPosition]!!
                    // The play is reported by addPlayerView when the player is attached.
                    // Detach from every cached holder first, so the shared view has no parent when
                    // it is added below.
                    holderMap.forEach {
                        it.value.iv_play_pause.visibility = View.VISIBLE
                        it.value.removePlayerView(vodPlayerView)
                    }
                    // While paused, the player is detached from every row and not attached again,
                    // but the settled row still hides its play icon.
                    if (!isOnPause) {
                        vh.addPlayerView(vodPlayerView, itemList[itemPosition], listener)
                        vodPlayerView?.onResume()
                    }
                    vh.iv_play_pause.visibility = View.GONE
                }
            } else {
                allPause()
            }
        }
    }

    /**
     * The flag is set before stopping, so an autoplay start reported after this point is paused by
     * the info listener.
     */
    fun onPause() {
        isOnPause = true
        allPause()
    }

    /**
     * Stops the shared player without detaching it from its row.
     */
    private fun allPause() {
        vodPlayerView?.onStop()
    }

    /**
     * Clears the pause flag and resumes the player wherever it is currently attached.
     */
    fun onResume() {
        isOnPause = false
        vodPlayerView?.onResume()
    }

    private fun addPlay(id: Int) {
        NetWork.service.addPlay(id).ioMain().subscribe({}, {})
    }


    /**
     * Reports a share of the item recorded when scrolling last stopped, or of item 0 if none has
     * been recorded yet. itemList must not be empty. The value 0 is sent as the second argument,
     * as in the other requests here, and the result is ignored.
     */
    fun share() {
        if (mFirstVisibleItem == -1) {
            mFirstVisibleItem = 0
        }
        val data = itemList[mFirstVisibleItem]
        NetWork.service.share(data.id, 0).ioMain().subscribe({}, {})
    }

}
