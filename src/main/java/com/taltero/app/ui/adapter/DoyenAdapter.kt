/*
 * Shows SearchAuthData users as rows with avatar, nickname and a number line, and opens
 * DoyenActivity for the tapped user. The adapter owns a mutable itemList that callers fill
 * directly. onBindViewHolder passes each entry to DoyenVH.setData, which both fills the views and
 * sets the click handler.
 */
package com.taltero.app.ui.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.taltero.app.R
import com.taltero.app.bean.SearchAuthData
import com.taltero.app.ui.activity.DoyenActivity

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

class DoyenAdapter:RecyclerView.Adapter<DoyenAdapter.DoyenVH>() {
    /**
     * This is a val ArrayList, so callers add or clear entries in place and must notify the
     * adapter themselves, since nothing here does.
     */
    val itemList = ArrayList<SearchAuthData>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DoyenVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_doyen,parent,false)
        return DoyenVH(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: DoyenVH, position: Int) {
        val data = itemList[position]
        holder.setData(data)
    }

    class DoyenVH(itemView: View): RecyclerView.ViewHolder(itemView){
        val context: Context
            get() = itemView.context
        val ivDoyen: CircleImageView = itemView.findViewById(R.id.iv_doyen)
        val tvDoyenName: TextView = itemView.findViewById(R.id.tv_doyen_name)
        val tvDoyenId: TextView = itemView.findViewById(R.id.tv_doyen_id)

        fun setData(data: SearchAuthData){
            // poster_horizatal is shown until the avatar finishes loading.
            Glide.with(context).load(data.imageUrl).placeholder(R.drawable.poster_horizatal).into(ivDoyen)
            tvDoyenName.text = data.nickName
            tvDoyenId.text = "聚剧号：${data.videoNumber}"
            // The listener is replaced on each bind, so a recycled row always opens the user it
            // currently shows, passed as the "userId" extra.
            itemView.setOnClickListener {
                context.startActivity(Intent(context, DoyenActivity::class.java).putExtra("userId", data.userId))
            }
        }
    }
}
