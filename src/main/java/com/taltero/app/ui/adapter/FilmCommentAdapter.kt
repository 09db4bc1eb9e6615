/*
 * Binds a list of film comments to rows that show the author, text, time, halved rating, recommend
 * tag, level badge, like count and a collapsible list of replies. The adapter holds the list, the
 * topic id and two listeners, and hands all of them to each holder on every bind; the holder
 * passes them on to its own nested FilmReplyAdapter. Replies go out as multipart form bodies
 * through the reply listener, and deletes go through the delete listener. Likes call the network
 * service directly and write the result back into the CommentData, so a later rebind shows the new
 * state.
 */
package com.taltero.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.taltero.app.R
import com.taltero.app.bean.CodeBean
import com.taltero.app.bean.CommentData
import com.taltero.app.dialog.InputTextMsgDialog
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import com.taltero.app.ui.fragment.FilmCommentFragment
import com.taltero.app.util.SpUtil
import com.taltero.app.util.ToastUtils

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.functions.Consumer

import okhttp3.MultipartBody

import per.wsj.library.AndRatingBar

class FilmCommentAdapter :
    RecyclerView.Adapter<FilmCommentAdapter.FilmCommentVH>() {

    /**
     * Callers fill and change this list themselves; nothing in this class calls notify after a
     * change.
     */
    val itemList = arrayListOf<CommentData>()
    /**
     * Read only when a row is bound, so it must be set before binding for rows to carry the right
     * topic.
     */
    var topicId: Int = 0
    var mOnReplyListener: FilmCommentFragment.OnReplyListener? = null
    var mOnDeleteListener: FilmCommentFragment.OnDeleteListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilmCommentVH {
        return FilmCommentVH(
            LayoutInflater.from(parent.context).inflate(R.layout.item_film_comment, parent, false)
        )
    }

    override fun getItemCount() = itemList.size

    override fun onBindViewHolder(holder: FilmCommentVH, position: Int) {
        // The listeners are passed again on every bind, so replacing them affects a row only after
        // it is rebound.
        holder.setData(itemList[position], topicId, mOnReplyListener, mOnDeleteListener)
    }

    class FilmCommentVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val iv_head: CircleImageView = itemView.findViewById(R.id.iv_head)
        val tv_nick_name: TextView = itemView.findViewById(R.id.tv_nick_name)
        val tv_content: TextView = itemView.findViewById(R.id.tv_content)
        val tv_time: TextView = itemView.findViewById(R.id.tv_time)
        val tv_reply: TextView = itemView.findViewById(R.id.tv_reply)
        val tv_delete: TextView = itemView.findViewById(R.id.tv_delete)
        val tv_unroll: TextView = itemView.findViewById(R.id.tv_unroll)
        val tv_praise_num: TextView = itemView.findViewById(R.id.tv_praise_num)
        val rating_comment: AndRatingBar = itemView.findViewById(R.id.rating_comment)
        val iv_recommend_tag: ImageView = itemView.findViewById(R.id.iv_recommend_tag)
        val iv_level: ImageView = itemView.findViewById(R.id.iv_level)
        val iv_praise: ImageView = itemView.findViewById(R.id.iv_praise)
        val rv_film_reply: RecyclerView = itemView.findViewById(R.id.rv_film_reply)
        val ll_unroll: LinearLayout = itemView.findViewById(R.id.ll_unroll)
        val ll_praise: LinearLayout = itemView.findViewById(R.id.ll_praise)
        /**
         * Read once when the holder is created, so a holder keeps this value even if the stored
         * userId later changes.
         */
        val mUserId = SpUtil.getInstance().getInt("userId")
        val context: Context
            get() = itemView.context

        /**
         * Each holder creates one reply adapter and reuses it across rebinds; only its list and
         * ids are swapped in setData.
         */
        private val mFilmReplyAdapter: FilmReplyAdapter by lazy {
            FilmReplyAdapter()
        }

        fun setData(
            data: CommentData,
            topicId: Int,
            mOnReplyListener: FilmCommentFragment.OnReplyListener?,
            mOnDeleteListener: FilmCommentFragment.OnDeleteListener?
        ) {
            // Turning off nested scrolling keeps the reply list from scrolling on its own inside
            // the outer list; the adapter and a new layout manager are attached on every bind.
            rv_film_reply.isNestedScrollingEnabled = false
            rv_film_reply.adapter = mFilmReplyAdapter
            rv_film_reply.layoutManager = LinearLayoutManager(context)

            tv_nick_name.text = data.nickName
            tv_content.text = data.content
            tv_time.text = data.createTimeStr

            // The delete action appears only on the viewer's own comments, while reply is shown
            // for every comment.
            if (data.fromUid == mUserId) {
                tv_delete.visibility = View.VISIBLE
                tv_reply.visibility = View.VISIBLE
            } else {
                tv_delete.visibility = View.GONE
                tv_reply.visibility = View.VISIBLE
            }

            // The rating bar gets half of average, so an average of 8 shows as 4.
            rating_comment.setRating(data.average / 2)
            // Only the value 1 gets the recommended icon; any other value gets the other icon.
            when (data.isRecommend) {
                1 -> {
                    Glide.with(context).load(R.drawable.item_recommend_yes)
                        .into(iv_recommend_tag)
                }
                else -> {
                    Glide.with(context).load(R.drawable.item_recommend_no)
                        .into(iv_recommend_tag)
                }
            }
            Glide.with(context).load(data.imageUrl)
                .placeholder(R.drawable.poster_horizatal).into(iv_head)

            // The expanded state lives on the data object, so a recycled row reopens collapsed or
            // expanded as the comment was left. With 3 replies, the label reads "展开3条回复".
            if (data.commentSonList.isNotEmpty()) {
                if (data.isUnroll) {
                    rv_film_reply.visibility = View.VISIBLE
                    ll_unroll.visibility = View.GONE
                } else {
                    rv_film_reply.visibility = View.GONE
                    ll_unroll.visibility = View.VISIBLE
                }
                tv_unroll.text = ("展开" + data.commentSonList.size + "条回复")
                // The replies are assigned even while collapsed, so expanding only has to change
                // visibility and refresh.
                mFilmReplyAdapter.itemList = data.commentSonList
            } else {
                rv_film_reply.visibility = View.GONE
                ll_unroll.visibility = View.GONE
            }

            //点赞
            if (data.isLike) {
                Glide.with(context).load(R.drawable.praise_ea).into(iv_praise)
            } else {
                Glide.with(context).load(R.drawable.praise_60).into(iv_praise)
            }

            // A null or empty like count is shown as "0".
            if (data.likeNum.isNullOrEmpty()) {
                tv_praise_num.text = ("0")
            } else {
                tv_praise_num.text = (data.likeNum)
            }

            if (data.levelName.isNullOrEmpty()) {
                iv_level.visibility = View.GONE
            } else {
                iv_level.visibility = View.VISIBLE
            }

            // Only the strings "1" to "5" load a badge image.
            when (data.levelName) {
                "1" -> {
                    Glide.with(context).load(R.mipmap.lv1).into(iv_level)
                }
                "2" -> {
                    Glide.with(context).load(R.mipmap.lv2).into(iv_level)
                }
                "3" -> {
                    Glide.with(context).load(R.mipmap.lv3).into(iv_level)
                }
                "4" -> {
                    Glide.with(context).load(R.mipmap.lv4).into(iv_level)
                }
                "5" -> {
                    Glide.with(context).load(R.mipmap.lv5).into(iv_level)
                }
            }
            // The reply rows get the topic, the parent comment id and the same listeners so they
            // can build their own replies and deletes.
            mFilmReplyAdapter.topicId = topicId
            mFilmReplyAdapter.commentId = data.id
            mFilmReplyAdapter.mOnReplyListener = mOnReplyListener
            mFilmReplyAdapter.mOnDeleteListener = mOnDeleteListener

            // Click listeners are replaced on each bind and close over this bind's data, so a
            // recycled holder acts on the comment it now shows.
            tv_reply.setOnClickListener {
                val dialog = InputTextMsgDialog(context, R.style.dialog_from_bottom)
                dialog.show()
                dialog.setHint("回复：" + data.nickName)
                dialog.setOnTextSendListener(
                    object : InputTextMsgDialog.OnTextSendListener {
                        override fun onTextSend(msg: String) {
                            // The form names the topic, the text and the comment author as toUid,
                            // and uses this comment's id as both commentId and replyId with the
                            // fixed replyType "1" and type "2". Sending it and refreshing the list
                            // are left to the reply listener.
                            val body = MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("topicId", topicId.toString())
                                .addFormDataPart("content", msg)
                                .addFormDataPart("commentId", data.id.toString())
                                .addFormDataPart("toUid", data.fromUid.toString())
                                .addFormDataPart("replyType", "1")
                                .addFormDataPart("replyId", data.id.toString())
                                .addFormDataPart("type", "2")
                                .build()
                            mOnReplyListener?.onReply(body)
                        }
                    }
                )
            }
            tv_delete.setOnClickListener {
                // Only the comment id and 0 are handed over; any removal and list update happen in
                // the listener.
                mOnDeleteListener?.onDelete(data.id, 0)
            }

            // Setting isUnroll on the data keeps the replies open when the row is rebound later,
            // and the nested adapter is told to redraw its rows.
            ll_unroll.setOnClickListener {
                rv_film_reply.visibility = View.VISIBLE
                ll_unroll.visibility = View.GONE
                data.isUnroll = true
                mFilmReplyAdapter.notifyDataSetChanged()
            }

            // The current isLike decides whether the like is cancelled or added. On a response
            // code other than comm.code_ok, only the server message is shown and the local state
            // stays as it was.
            ll_praise.setOnClickListener {
                if (data.isLike) { //点了赞
                    NetWork.service.cancelCommentGreat(data.id).ioMain()
                        .subscribe(Consumer { bean: CodeBean ->
                            if (bean.code != comm.code_ok) {
                                ToastUtils.showShort(context, bean.message)
                            } else {
                                data.isLike = false
                                // The count returned by the server replaces likeNum, so the next
                                // bind shows the server's number rather than a local guess.
                                data.likeNum = bean.data
                                tv_praise_num.text = (bean.data)
                                Glide.with(context).load(R.drawable.praise_60).into(iv_praise)
                            }

                        }, {
                            // A failed stream shows an exception toast and leaves the like state
                            // unchanged.
                            ToastUtils.showException(context, it)
                        })
                } else { //没点赞
                    NetWork.service.commentGreat(data.id).ioMain()
                        .subscribe(Consumer { bean: CodeBean ->
                            if (bean.code != comm.code_ok) {
                                ToastUtils.showShort(context, bean.message)
                            } else {
                                data.isLike = true
                                data.likeNum = bean.data
                                tv_praise_num.text = (bean.data)
                                Glide.with(context).load(R.drawable.praise_ea).into(iv_praise)
                            }
                        }, {
                            // Same error path as the cancel branch; isLike stays false.
                            ToastUtils.showException(context, it)
                        })
                }
            }
        }
    }
}
