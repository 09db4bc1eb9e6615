/*
 * Shows one icon for each Work, taking the image address from comm.platformMap by the work's
 * platform name and loading it through Glide. Every row fires the same parameterless onItemClick,
 * so the listener cannot tell which platform was tapped. itemList is swapped as a whole read-only
 * List, and the caller must notify after replacing it.
 */
package com.taltero.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.taltero.app.R
import com.taltero.app.bean.Work
import com.taltero.app.net.comm

/**
 * 播放平台适配器
 * */
class PlatformIconAdapter : RecyclerView.Adapter<PlatformIconAdapter.PlatformIconVH>() {
    /**
     * Optional; when it is null, taps do nothing.
     */
    var mOnItemClickListener: OnItemClickListener? = null


    interface OnItemClickListener {
        fun onItemClick()
    }


    /**
     * Assigning a new list does not refresh the view on its own.
     */
    var itemList: List<Work> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlatformIconVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_platform, parent, false)
        return PlatformIconVH(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: PlatformIconVH, position: Int) {
        holder.setData(itemList[position])

        // 添加点击事件
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            // Every row runs the same callback with no position or Work attached.
            override fun onClick(v: View?) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener?.onItemClick()
                }
            }
        })
    }

    class PlatformIconVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv_platform_icon: ImageView = itemView.findViewById(R.id.iv_platform_icon)
        val context: Context get() = itemView.context

        fun setData(data: Work) {
            // 按平台名取图标地址
            Glide.with(context).load(comm.platformMap[data.platformName]).into(iv_platform_icon)
        }
    }
}
