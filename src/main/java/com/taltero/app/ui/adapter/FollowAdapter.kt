/*
 * Shows followed users as rows with an avatar, nickname, profile text and a follow button, plus a
 * row tap that opens DoyenActivity with the user's id. Each bind draws the button from the item's
 * status and sets new click listeners that use that item. A button tap sends a follow or
 * cancel-follow request. A successful reply flips the item's status, and it redraws the button
 * only if the holder still shows that item. Failures only show a toast.
 */
package com.taltero.app.ui.adapter

import android.content.Context
import android.content.Intent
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
import com.taltero.app.bean.FollowData
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import com.taltero.app.ui.activity.DoyenActivity
import com.taltero.app.util.ToastUtils
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.functions.Consumer
import okhttp3.MultipartBody

class FollowAdapter : RecyclerView.Adapter<FollowAdapter.FansVH>() {

    /**
     * Positions index straight into this list, and nothing here calls a notify method, so whoever
     * changes the list must notify the adapter.
     */
    var itemList = ArrayList<FollowData>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FansVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_fans, parent, false)
        return FansVH(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: FansVH, position: Int) {
        holder.setData(itemList[position])
    }

    class FansVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val ivFans: CircleImageView = itemView.findViewById(R.id.iv_fans)
        val tv_fans_nick: TextView = itemView.findViewById(R.id.tv_fans_nick)
        val tv_fans_profile: TextView = itemView.findViewById(R.id.tv_fans_profile)

        val card_focus: CardView = itemView.findViewById(R.id.card_focus)
        val tv_focus: TextView = itemView.findViewById(R.id.tv_focus)
        val ivAlready: ImageView = itemView.findViewById(R.id.iv_already_follow)

        val context: Context
            get() = itemView.context
        /** The item this holder shows now; a reply for an item it showed before leaves the views alone. */
        private var bound: FollowData? = null

        /**
         * bound is set before anything else so that replies to requests started for an earlier
         * item see a different object and leave these views alone.
         */
        fun setData(data: FollowData) {
            bound = data
            Glide.with(context)
                .load(data.imageUrl)
                .placeholder(R.drawable.poster_horizatal)
                .into(ivFans)
            tv_fans_nick.text = data.nickName
            tv_fans_profile.text = data.profile

            // Drawn from data.status (0 followed, 1 unfollowed here), so a row drawn again after an
            // unfollow keeps "+ 关注" instead of showing every row as followed.
            card_focus.setCardBackgroundColor(context.resources.getColor(if (data.status == 0) R.color.color_aa else R.color.color_ea))
            tv_focus.text = if (data.status == 0) "已关注" else "+ 关注"
            ivAlready.visibility = if (data.status == 0) View.VISIBLE else View.GONE

            // The status is read when the button is tapped, not when the row is bound, so after a
            // successful follow a second tap sends a cancel. A status other than 0 or 1 makes the
            // tap do nothing.
            card_focus.setOnClickListener {
                when (data.status) {
                    1 -> {
                        // The form body has a single "id" part, which carries the user id as text.
                        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("id", data.userId.toString())
                            .build()
                        // The subscription is not kept, so a reply may arrive after this holder
                        // has been bound to another user.
                        NetWork.service.follow(body).ioMain().subscribe(
                            Consumer<CodeBean?> {
                                // A non-ok code shows the server's message and leaves the status
                                // as it was, so tapping again retries the same request.
                                if (it!!.code != comm.code_ok) {
                                    ToastUtils.showShort(context, it.message)
                                } else {
                                    // Only the views depend on the holder still showing this item.
                                    // The status below is updated either way, so the row is drawn
                                    // correctly when it is bound again.
                                    if (bound === data) {
                                        card_focus.setCardBackgroundColor(context.resources.getColor(R.color.color_aa))
                                        tv_focus.text = "已关注"
                                        ivAlready.visibility = View.VISIBLE
                                    }
                                    data.status = 0
                                }
                            },
                            Consumer<Throwable?> {
                                // A failed request only shows the error's message, and the status
                                // stays unchanged.
                                ToastUtils.showShort(
                                    context,
                                    it!!.message
                                )
                            }
                        )
                    }
                    0 -> {
                        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("id", data.userId.toString())
                            .build()
                        // This mirrors the follow branch but calls cancelFollow, and success sets
                        // the status to 1.
                        NetWork.service.cancelFollow(body).ioMain().subscribe(
                            Consumer<CodeBean?> {
                                if (it!!.code != comm.code_ok) {
                                    ToastUtils.showShort(context, it.message)
                                } else {
                                    // On success the button switches to the not-followed look with
                                    // color_ea and the check icon hidden, if the row still shows this user.
                                    if (bound === data) {
                                        card_focus.setCardBackgroundColor(context.resources.getColor(R.color.color_ea))
                                        tv_focus.text = "+ 关注"
                                        ivAlready.visibility = View.GONE
                                    }
                                    data.status = 1
                                }
                            },
                            Consumer<Throwable?> {
                                ToastUtils.showShort(
                                    context,
                                    it!!.message
                                )
                            }
                        )
                    }
                }

            }

            // Tapping the row itself, rather than the button, opens the user's page with userId as
            // an extra.
            itemView.setOnClickListener {
                val intent = Intent(context, DoyenActivity::class.java)
                intent.putExtra("userId", data.userId)
                context.startActivity(intent)
            }
        }
    }
}
