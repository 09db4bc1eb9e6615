/*
 * Renders the replies under one film comment as rows showing an avatar, sender and target
 * nicknames, text and time, and passes row actions out through two listener types declared in
 * FilmCommentFragment. The owner sets itemList, topicId, commentId and the listeners; the adapter
 * sends nothing itself. Tapping reply opens a bottom dialog and, on send, packs the message and
 * the row's ids into a multipart form for mOnReplyListener. Tapping delete passes the row id to
 * mOnDeleteListener, and that control is shown only on rows whose sender matches the stored user
 * id.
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
import com.taltero.app.dialog.InputTextMsgDialog
import com.taltero.app.ui.fragment.FilmCommentFragment
import com.taltero.app.util.SpUtil

import okhttp3.MultipartBody

class FilmReplyAdapter : RecyclerView.Adapter<FilmReplyAdapter.ReplyVH>() {
    /**
     * The owner swaps in a whole new list; binding indexes it directly by adapter position.
     */
    var itemList: List<CommentSon> = emptyList()
    var mOnReplyListener: FilmCommentFragment.OnReplyListener? = null
    var mOnDeleteListener: FilmCommentFragment.OnDeleteListener? = null
    /**
     * These parent ids go into every reply form. They are read when the user presses send, not
     * when the row is bound, so whatever values are set at that moment are used.
     */
    var topicId: Int = 0
    var commentId: Int = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReplyVH {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_reply, parent, false)
        return ReplyVH(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: ReplyVH, position: Int) {
        val data: CommentSon = itemList[position]
        holder.setData(data)

        // A new dialog is created on each tap, and the listener is replaced on each bind, so a
        // recycled row always replies to the item it currently shows.
        holder.tv_reply.setOnClickListener {
            val inputTextMsgDialog =
                InputTextMsgDialog(holder.context, R.style.dialog_from_bottom)
            inputTextMsgDialog.show()
            inputTextMsgDialog.setHint("回复：" + data.nickName)
            // Each form sets replyType to 1 and type to 2, addresses the row's author through
            // toUid, and points replyId at the row itself. If no listener is set, the typed
            // message is dropped.
            inputTextMsgDialog.setOnTextSendListener { message ->
                val multipartBody: MultipartBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("topicId", topicId.toString())
                    .addFormDataPart("content", message)
                    .addFormDataPart("commentId", commentId.toString())
                    .addFormDataPart("toUid", data.fromUid.toString())
                    .addFormDataPart("replyType", "1")
                    .addFormDataPart("replyId", data.id.toString())
                    .addFormDataPart("type", "2")
                    .build()
                mOnReplyListener?.onReply(multipartBody)
            }
        }

        holder.tv_delete.setOnClickListener {
            // The second argument is always 1 for reply rows.
            mOnDeleteListener?.onDelete(data.id, 1)
        }
    }

    class ReplyVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv_head: ImageView = itemView.findViewById(R.id.mIvHead)
        val tv_nick_name: TextView = itemView.findViewById(R.id.tv_nick_name)
        val tv_to_nick_name: TextView = itemView.findViewById(R.id.tv_to_nick_name)
        val tv_content: TextView = itemView.findViewById(R.id.tv_content)
        val tv_time: TextView = itemView.findViewById(R.id.tv_time)
        val tv_reply: TextView = itemView.findViewById(R.id.tv_reply)
        val tv_delete: TextView = itemView.findViewById(R.id.tv_delete)
        /**
         * Read from preferences once per view holder, so a change of logged-in user only affects
         * holders created after it.
         */
        val mUserId: Int = SpUtil.getInstance().getInt("userId")

        fun setData(data: CommentSon) {
            tv_nick_name.text = data.nickName
            tv_to_nick_name.text = data.toNickName
            tv_content.text = data.content
            tv_time.text = data.createTimeStr
            // Reply stays visible on every row; only the delete control depends on the row being
            // the current user's own.
            if (data.fromUid == mUserId) {
                tv_delete.visibility = View.VISIBLE
                tv_reply.visibility = View.VISIBLE
            } else {
                tv_delete.visibility = View.GONE
                tv_reply.visibility = View.VISIBLE
            }
            Glide.with(context)
                .load(data.imageUrl)
                .placeholder(R.drawable.poster_horizatal)
                .into(iv_head)
        }

        val context: Context
            get() = itemView.context
    }
}
