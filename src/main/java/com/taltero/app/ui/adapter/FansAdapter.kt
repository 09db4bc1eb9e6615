/*
 * Binds FansData items into item_fans rows, each with an avatar, nickname, profile and a follow
 * toggle card. onBindViewHolder passes the item at each position to FansVH.setData, which draws
 * the card from isBoth and sets two click listeners. Tapping the card sends the item's userId to
 * follow or cancelFollow. On a comm.code_ok response it flips isBoth on that same FansData object,
 * so a later rebind of the position shows the new state. Tapping the rest of the row opens
 * DoyenActivity.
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
import com.taltero.app.bean.FansData
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import com.taltero.app.presenter.FansPresenter
import com.taltero.app.ui.activity.DoyenActivity
import com.taltero.app.util.ToastUtils
import de.hdodenhof.circleimageview.CircleImageView
import okhttp3.MultipartBody

class FansAdapter : RecyclerView.Adapter<FansAdapter.FansVH>() {
    var fansPresenter:FansPresenter ?= null

    /**
     * Rows in display order; getItemCount and onBindViewHolder read this list directly, so after
     * changing it the RecyclerView still has to be notified.
     */
    var itemList: ArrayList<FansData> = ArrayList<FansData>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FansVH {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_fans, parent, false)
        return FansVH(inflate)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: FansVH, position: Int) {
        holder.setData(itemList[position])
    }


    class FansVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivFans = itemView.findViewById<CircleImageView>(R.id.iv_fans)
        val tv_fans_nick = itemView.findViewById<TextView>(R.id.tv_fans_nick)
        val tv_fans_profile = itemView.findViewById<TextView>(R.id.tv_fans_profile)
        val card_focus = itemView.findViewById<CardView>(R.id.card_focus)
        val tv_focus = itemView.findViewById<TextView>(R.id.tv_focus)
        val ivAlready = itemView.findViewById<ImageView>(R.id.iv_already_follow)

        val context: Context
            get() = itemView.context

        fun setData(data: FansData) {

            // The mutual-follow icon is loaded on every bind, and only its visibility depends on
            // isBoth.
            Glide.with(context).load(R.drawable.each_foucus).into(ivAlready)

            Glide.with(context)
                    .load(data.imageUrl)
                    .placeholder(R.drawable.poster_horizatal)
                    .into(ivFans)
            tv_fans_nick.text = data.nickName
            tv_fans_profile.text = data.profile
            // For isBoth 0 the card shows the follow-back label with color_ea and hides the icon.
            // For 1 it shows the mutual label with color_aa and the icon. The click handler's
            // success branches set the same pairs.
            when (data.isBoth) {
                0 -> {
                    tv_focus.text = "+ 回关"
                    ivAlready.visibility = View.GONE
                    card_focus.setCardBackgroundColor(context.resources.getColor(R.color.color_ea))
                }
                1 -> {
                    tv_focus.text = "互相关注"
                    ivAlready.visibility = View.VISIBLE
                    card_focus.setCardBackgroundColor(context.resources.getColor(R.color.color_aa))
                }
            }

            // Each bind replaces the previous listener, so the handler captures the current item.
            // isBoth is read at tap time, so a tap after a successful follow sends cancelFollow.
            card_focus.setOnClickListener {
                when (data.isBoth) {
                    0 -> {
                        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                                .addFormDataPart("id", data.userId.toString())
                                .build()
                        NetWork.service.follow(body).ioMain().subscribe({
                            // Views and isBoth change only when the response code equals
                            // comm.code_ok; any other code toasts the response message and leaves
                            // the row unchanged.
                            if (it.code == comm.code_ok) {
                                tv_focus.text = "互相关注"
                                ivAlready.visibility = View.VISIBLE
                                data.isBoth = 1
                                card_focus.setCardBackgroundColor(context.resources.getColor(R.color.color_aa))
                            } else {
                                ToastUtils.showShort(context, it.message)
                            }
                        }, {
                            // A failed call toasts the throwable's message, and isBoth stays as it
                            // was.
                            ToastUtils.showShort(context, it.message)
                        }
                        )
                    }
                    1 -> {
                        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                                .addFormDataPart("id", data.userId.toString())
                                .build()
                        NetWork.service.cancelFollow(body).ioMain().subscribe({
                            if (it.code == comm.code_ok) {
                                // Writing the flag back into the object held by itemList keeps the
                                // cancelled state after scrolling rebinds this position.
                                data.isBoth = 0
                                tv_focus.text = "+ 回关"
                                ivAlready.visibility = View.GONE
                                card_focus.setCardBackgroundColor(context.resources.getColor(R.color.color_ea))
                            } else {
                                ToastUtils.showShort(context, it.message)
                            }
                        }, {
                            ToastUtils.showShort(context, it.message)
                        }
                        )
                    }
                }

            }

            // The row tap passes userId under the "userId" extra and starts the activity from the
            // item view's context.
            itemView.setOnClickListener {
                var intent = Intent(context,DoyenActivity::class.java)
                intent.putExtra("userId",data.userId)
                context.startActivity(intent)
            }

        }
    }

}
