/*
 * Renders Play items as poster cards with a title and a rating, and opens FilmDetailActivity for a
 * tapped card. All binding happens in the holder: it sets the text, loads the banners image
 * through Glide with a placeholder, and attaches a click listener that passes the play's id and
 * wordCode as extras. The adapter keeps no selection or listener state, and callers fill itemList
 * and notify it.
 */
package com.taltero.app.ui.adapter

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
import com.taltero.app.bean.Play
import com.taltero.app.ui.activity.FilmDetailActivity

/**
 * 我的影片列表
 * */
class MineFilmAdapter : RecyclerView.Adapter<MineFilmAdapter.SubjectVH>() {


    /**
     * Mutable and filled by the caller; changes need an explicit notify.
     */
    val itemList = ArrayList<Play>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubjectVH {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_subject_item, parent, false)
        return SubjectVH(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: SubjectVH, position: Int) {
        holder.setData(itemList[position])
    }

    class SubjectVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv_video: ImageView = itemView.findViewById(R.id.iv_video)
        val tv_work_name: TextView = itemView.findViewById(R.id.tv_work_name)
        val tv_rating: TextView = itemView.findViewById(R.id.tv_rating)
        val context: Context get() = itemView.context

        fun setData(play: Play) {
            tv_work_name.text = play.workName
            // A null or empty recommendIndex shows "暂无" instead of a rating, so a recycled card
            // never keeps an earlier row's rating.
            if (play.recommendIndex.isNullOrEmpty()) {
                tv_rating.text = "暂无"
            } else {
                tv_rating.text = play.recommendIndex
            }
            // The placeholder poster is shown until the banners image loads.
            Glide.with(context).load(play.banners)
                .placeholder(R.drawable.poster_vertical)
                .into(iv_video)

            // The listener is reset on every bind, so a recycled card opens the film it currently
            // shows.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(context, FilmDetailActivity::class.java)
                    // Extras are looked up by these plain string keys, so the receiving screen
                    // must use the exact same spelling.
                    intent.putExtra("workId", play.id)
                    intent.putExtra("wordCode", play.wordCode)
                    context.startActivity(intent)
                }
            })

        }
    }
}
