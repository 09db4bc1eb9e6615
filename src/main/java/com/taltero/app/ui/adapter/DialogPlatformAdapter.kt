/*
 * Binds a list of Work entries into rows of a platform-choice list, each showing an icon, name,
 * episode count and pay badge. The adapter holds itemList, videoNum and an optional click
 * listener, all set by its owner. onBindViewHolder hands each Work and the shared videoNum to
 * DialogPlatformVH.setData, then wires a row click. A click first notifies the listener. It then
 * either checks the personal-info request before opening WebPlayActivity, or opens
 * PlatformWebActivity directly.
 */
package com.taltero.app.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.taltero.app.R
import com.taltero.app.bean.PersonalInfoBean
import com.taltero.app.bean.Work
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import com.taltero.app.ui.activity.PlatformWebActivity
import com.taltero.app.ui.activity.WebPlayActivity
import com.taltero.app.util.ToastUtils

import io.reactivex.functions.Consumer

class DialogPlatformAdapter : RecyclerView.Adapter<DialogPlatformAdapter.DialogPlatformVH>() {
    /**
     * This is a plain property with no setter logic, so assigning a new list does not refresh the
     * rows by itself.
     */
    var itemList: List<Work> = listOf()
    var mOnItemClickListener: OnItemClickListener? = null
    /**
     * Every row shows this same count in tv_num; it is not a per-Work value.
     */
    var videoNum: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DialogPlatformVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_platform, parent, false)
        return DialogPlatformVH(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    @SuppressLint("CheckResult")
    override fun onBindViewHolder(holder: DialogPlatformVH, position: Int) {
        val work = itemList[position]
        holder.setData(work, videoNum)
        holder.itemView.setOnClickListener {
            // The listener fires before any navigation, and on the network branch it fires before
            // the request returns.
            mOnItemClickListener?.onItemClick()
            // Only this exact platform name takes the network path; every other name opens
            // PlatformWebActivity straight away.
            if(work.platformName == "新时光"){
                // The personal-info response acts as a gate. On code_ok the play page opens with
                // platformUrl under "playUrl". On any other code its message is toasted and
                // nothing opens. Request errors go to ToastUtils.showException.
                NetWork.service.personalInfo().ioMain()
                    .subscribe(Consumer<PersonalInfoBean> {
                        if (it.code != comm.code_ok){
                            ToastUtils.showShort(holder.context, it.message)
                        }else{
                            holder.context.startActivity(Intent(holder.context, WebPlayActivity::class.java).putExtra("playUrl", work.platformUrl))
                        }
                    }, Consumer<Throwable> { ToastUtils.showException(holder.context, it)})
            }else{
                // The extra key here is "platformUrl", unlike "playUrl" above, so each target
                // activity reads its own key.
                holder.context.startActivity(Intent(holder.context, PlatformWebActivity::class.java).putExtra("platformUrl", work.platformUrl))
            }
        }
    }

    class DialogPlatformVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val context: Context
            get() = itemView.context
        val iv_platform_icon: ImageView = itemView.findViewById(R.id.iv_platform_icon)
        val tv_platform_name: TextView = itemView.findViewById(R.id.tv_platform_name)
        val tv_num: TextView = itemView.findViewById(R.id.tv_num)
        val iv_is_single: ImageView = itemView.findViewById(R.id.iv_is_single)
        val tv_is_free: TextView = itemView.findViewById(R.id.tv_is_free)

        fun setData(data: Work, videoNum: Int) {
            // The icon is looked up by platform name in comm.platformMap; a name not in the map
            // gives Glide a null model.
            Glide.with(context).load(comm.platformMap[data.platformName]).into(iv_platform_icon)
            tv_platform_name.text = data.platformName
            tv_num.text = "${videoNum}集全"
            // Values other than 0 and 1 leave visibility untouched, so a recycled row keeps
            // whatever the previous item set.
            when (data.solo) {
                0 -> iv_is_single.visibility = View.GONE
                1 -> iv_is_single.visibility = View.VISIBLE
            }
            // Only isPay values 0 to 3 set the label; any other value keeps the text from the
            // previous bind.
            when (data.isPay) {
                0 -> tv_is_free.text = "免费观看"
                1 -> tv_is_free.text = "VIP免费观看"
                2 -> tv_is_free.text = "付费观看"
                3 -> tv_is_free.text = "用券观看"
            }
        }
    }

    /**
     * The callback takes no arguments, so the owner learns only that some row was clicked, not
     * which one.
     */
    interface OnItemClickListener {
        fun onItemClick()
    }
}
