/*
 * Lists the replies (CommentSon) under one comment and lets the user reply to one or delete it.
 * The adapter does no network work itself: the reply tap opens InputTextMsgDialog, and on send it
 * builds a multipart form that is handed to mOnReplyListener. Delete hands the reply id to
 * mOnDeleteListener. The form takes videoId, commentId and type from the adapter and the target
 * from the tapped reply, so callers must set those fields before the user sends. The fields are
 * read when the text is sent, not at bind time.
 */
package com.taltero.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.taltero.app.R
import com.taltero.app.bean.CommentSon
import com.taltero.app.dialog.CommentDialog
import com.taltero.app.dialog.InputTextMsgDialog
import com.taltero.app.util.SpUtil

import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 展示「回复」的列表
 * */
class ReplyAdapter : RecyclerView.Adapter<ReplyAdapter.ReplyVH>() {
    /**
     * Both listeners are optional; with either one null, its action gives no result.
     */
    var mOnDeleteListener: CommentDialog.Builder.OnDeleteListener? = null
    var mOnReplyListener: CommentDialog.Builder.OnReplyListener? = null


    /**
     * 回复时作为 topicId 提交
     * */
    var videoId: Int = 0

    /**
     * 评论id
     * */
    var commentId: Int = 0


    /**
     * 回复时作为 type 提交
     * */
    var type: Int = 0


    /**
     * Replaced as a whole; assigning it does not notify the adapter.
     */
    var itemList: List<CommentSon> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReplyVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_reply, parent, false)
        return ReplyVH(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: ReplyVH, position: Int) {
        val data = itemList[position]
        holder.setData(data)
        // Listeners are attached on each bind, so they capture the CommentSon currently shown in
        // this holder.
        holder.tv_reply.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val inputTextMsgDialog =
                    InputTextMsgDialog(holder.context, R.style.dialog_from_bottom)
                inputTextMsgDialog.show()
                inputTextMsgDialog.setHint("回复：" + data.nickName)
                inputTextMsgDialog.setOnTextSendListener(object :
                    InputTextMsgDialog.OnTextSendListener {
                    // Example: videoId 12, commentId 5, and a tapped reply with id 40 from uid 7,
                    // with type 2. This sends topicId=12, content=msg, commentId=5, toUid=7,
                    // replyType=1, replyId=40 and type=2. Each int is turned into a decimal string
                    // by concatenating it with an empty string.
                    override fun onTextSend(msg: String?) {
                        val formBody: RequestBody = MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart(
                                "topicId",
                                "" + videoId
                            ) //电影id
                            .addFormDataPart("content", msg) //内容
                            .addFormDataPart("commentId", "" + commentId)
                            .addFormDataPart(
                                "toUid",
                                "" + data.fromUid
                            ) //发出这条回复的人id
                            .addFormDataPart("replyType", "1")
                            .addFormDataPart("replyId", "" + data.id)
                            .addFormDataPart("type", "" + type)
                            .build()
                        // With no listener set, the typed text is dropped.
                        if (mOnReplyListener != null) {
                            mOnReplyListener!!.onReply(formBody)
                        }
                    }
                })
            }
        })
        holder.tv_delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mOnDeleteListener != null) {
                    // Passes the reply's id with a constant 1, the same value sent as replyType.
                    mOnDeleteListener!!.onDelete(data.id, 1)
                }
            }
        })

    }

    class ReplyVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv_head: ImageView = itemView.findViewById(R.id.iv_head)

        val tv_nick_name: TextView = itemView.findViewById(R.id.tv_nick_name)

        val tv_to_nick_name: TextView = itemView.findViewById(R.id.tv_to_nick_name)

        val tv_content: TextView = itemView.findViewById(R.id.tv_content)

        val tv_time: TextView = itemView.findViewById(R.id.tv_time)

        val tv_reply: TextView = itemView.findViewById(R.id.tv_reply)

        val tv_delete: TextView = itemView.findViewById(R.id.tv_delete)

        /**
         * Read once when the holder is created, not on each bind.
         */
        val mUserId = SpUtil.getInstance().getInt("userId")


        val context: Context get() = itemView.context

        fun setData(data: CommentSon) {
            tv_nick_name.text = data.nickName
            tv_to_nick_name.text = data.toNickName
            tv_content.text = data.content
            tv_time.text = data.createTimeStr

            // Only the delete button depends on ownership; the reply button is visible in both
            // branches.
            if (data.fromUid == mUserId) {
                //该条回复是自己
                tv_delete.visibility = View.VISIBLE
                tv_reply.visibility = View.VISIBLE
            } else {
                tv_delete.visibility = View.GONE
                tv_reply.visibility = View.VISIBLE
            }


            // The placeholder shows until the avatar loads, and it replaces the previous row's
            // image in a recycled view.
            Glide.with(context).load(data.imageUrl)
                .placeholder(R.drawable.poster_horizatal)
                .into(iv_head)
        }
    }
}
