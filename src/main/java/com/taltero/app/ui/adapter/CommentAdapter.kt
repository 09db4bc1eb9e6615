/*
 * Shows a video's top-level comments, each with an avatar, nickname, time, content and a nested
 * reply list that is driven by its own ReplyAdapter. On each bind, the adapter-wide type, videoId
 * and both listeners are copied into the row's ReplyAdapter, so later changes to them only reach
 * rows when those rows are bound again. Tapping reply opens an input dialog, and on send builds a
 * multipart form that goes to the reply listener. Tapping delete passes the comment id to the
 * delete listener. Replies stay hidden behind an expand control until it is tapped, and that
 * choice is stored on the data item.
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
import com.taltero.app.bean.CommentData
import com.taltero.app.dialog.CommentDialog
import com.taltero.app.dialog.InputTextMsgDialog
import com.taltero.app.util.SpUtil

import okhttp3.MultipartBody

class CommentAdapter : RecyclerView.Adapter<CommentAdapter.CommentVH>() {
    /**
     * Backing list for the rows; the adapter never calls notify itself, so whoever changes this
     * list must notify it.
     */
    val itemList = ArrayList<CommentData>()
    /**
     * Copied into every row's ReplyAdapter and sent as the "type" form field with each reply.
     */
    var type = 0
    /**
     * Sent as the "topicId" form field and passed on to each ReplyAdapter.
     */
    var videoId = 0

    /**
     * Shared with the nested reply adapters; while these are null, reply and delete taps build or
     * request nothing further.
     */
    var mOnReplyListener: CommentDialog.Builder.OnReplyListener? = null
    var mOnDeleteListener: CommentDialog.Builder.OnDeleteListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_comment_dialog, parent, false)
        return CommentVH(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: CommentVH, position: Int) {
        val data = itemList[position]
        holder.mReplyAdapter.type = type
        holder.setData(data, videoId, mOnReplyListener, mOnDeleteListener)
        // Listeners are set again on every bind so that a recycled holder acts on the comment now
        // at this position, not an earlier one.
        holder.tv_reply.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A new dialog is created for each tap, and its hint names the comment's author.
                val inputTextMsgDialog = InputTextMsgDialog(holder.getContext(), R.style.dialog_from_bottom)
                inputTextMsgDialog.show()
                inputTextMsgDialog.setHint("回复：${data.nickName}")
                inputTextMsgDialog.setOnTextSendListener(object : InputTextMsgDialog.OnTextSendListener {
                    override fun onTextSend(msg: String?) {
                        // The reply targets the comment itself: commentId and replyId are both
                        // data.id, toUid is its author, and replyType is "1". For example,
                        // replying to comment 42 by user 7 on video 5 sends topicId 5, commentId
                        // 42, replyId 42 and toUid 7.
                        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("topicId", videoId.toString())
                            .addFormDataPart("content", msg)
                            .addFormDataPart("commentId", data.id.toString())
                            .addFormDataPart("toUid", data.fromUid.toString())
                            .addFormDataPart("replyType", "1")
                            .addFormDataPart("replyId", data.id.toString())
                            .addFormDataPart("type", type.toString())
                            .build()
                        // The adapter sends no request; it only hands the built body to the
                        // listener.
                        mOnReplyListener?.onReply(body)
                    }
                })
            }

        })
        holder.tv_delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Top-level rows always pass 0 as the second argument.
                mOnDeleteListener?.onDelete(data.id,0)
            }
        })
    }


    class CommentVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv_head: ImageView = itemView.findViewById(R.id.iv_head)
        val tv_nick_name: TextView = itemView.findViewById(R.id.tv_nick_name)
        val tv_time: TextView = itemView.findViewById(R.id.tv_time)
        val tv_content: TextView = itemView.findViewById(R.id.tv_content)
        val tv_reply: TextView = itemView.findViewById(R.id.tv_reply)
        val tv_delete: TextView = itemView.findViewById(R.id.tv_delete)

        /**
         * Lazy, so each holder creates one ReplyAdapter and reuses it every time the holder is
         * rebound.
         */
        val mReplyAdapter by lazy { ReplyAdapter() }
        val rvReply: RecyclerView = itemView.findViewById(R.id.rv_reply)
        val llUnroll: LinearLayout = itemView.findViewById(R.id.ll_unroll)
        val tv_unroll: TextView = itemView.findViewById(R.id.tv_unroll)
        /**
         * Read once when the holder is created and compared with each bound comment's fromUid.
         */
        val mUserId: Int = SpUtil.getInstance().getInt("userId")

        fun getContext(): Context {
            return itemView.context
        }

        fun setData(data: CommentData, videoId: Int, mOnReplyListener: CommentDialog.Builder.OnReplyListener?, mOnDeleteListener: CommentDialog.Builder.OnDeleteListener?) {
            tv_nick_name.text = data.nickName
            tv_content.text = data.content
            tv_time.text = data.createTimeStr
            // Delete shows only on the current user's own comments, while reply shows on every
            // comment.
            if (data.fromUid == mUserId) {
                tv_delete.visibility = View.VISIBLE
                tv_reply.visibility = View.VISIBLE
            } else {
                tv_delete.visibility = View.GONE
                tv_reply.visibility = View.VISIBLE
            }

            Glide.with(getContext()).load(data.imageUrl).placeholder(R.drawable.poster_horizatal).into(iv_head)

            // The expanded or collapsed state comes from data.isUnroll, so rebinding restores
            // whatever the user last chose for that comment.
            if (data.commentSonList.isNotEmpty()) {
                if (data.isUnroll) {
                    rvReply.visibility = View.VISIBLE
                    llUnroll.visibility = View.GONE
                } else {
                    rvReply.visibility = View.GONE
                    llUnroll.visibility = View.VISIBLE
                }
                // The label includes the reply count; for example, 3 replies puts 3 into the text.
                tv_unroll.text = "展开${data.commentSonList.size}条回复"

                mReplyAdapter.itemList = data.commentSonList
            } else{
                rvReply.visibility = View.GONE
                llUnroll.visibility = View.GONE
            }
            mReplyAdapter.videoId = videoId
            mReplyAdapter.commentId = data.id
            mReplyAdapter.mOnReplyListener = mOnReplyListener
            mReplyAdapter.mOnDeleteListener = mOnDeleteListener
            // The adapter and a new layout manager are assigned on every bind.
            rvReply.adapter = mReplyAdapter
            rvReply.layoutManager = LinearLayoutManager(getContext())
            // Expanding shows the list, hides the control and records isUnroll on the data item so
            // that later binds keep the list open.
            llUnroll.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    rvReply.visibility = View.VISIBLE
                    llUnroll.visibility = View.GONE
                    data.isUnroll = true
                    mReplyAdapter.notifyDataSetChanged()
                }
            })
        }
    }
}
