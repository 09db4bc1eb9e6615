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
import com.taltero.app.bean.WorksPool
import com.taltero.app.ui.activity.AlbumDetailActivity
import com.taltero.app.ui.activity.FilmDetailActivity

/**
 * Fills an album's horizontal strip with at most five works, then a "more" footer. View type 0 is
 * a work card and type 1 is the footer. Both use SubjectVH with different layouts. getItemCount
 * and getItemViewType use the same rule, so the footer always sits at the last position. A work
 * tap opens FilmDetailActivity and a footer tap opens AlbumDetailActivity with the album id held
 * in id.
 */
class SubjectItemAdapter : RecyclerView.Adapter<SubjectItemAdapter.SubjectVH>() {

    /**
     * Album id set by SubjectAdapter. Only the footer uses it.
     */
    var id = 0
    var itemList: List<WorksPool> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubjectVH {

        if (viewType == 0) {
            val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_subject_item, parent, false)
            return SubjectVH(inflate)
        } else {
            val inflate = LayoutInflater.from(parent.context).inflate(R.layout.footer_more, parent, false)
            return SubjectVH(inflate)
        }
    }

    // At most five works are shown, followed by a "more" footer
    override fun getItemCount(): Int {
        // Three works give 4 positions with the footer at 3. Eight works give 6 positions with the
        // footer at 5. An empty list gives just the footer.
        return if (itemList.size <= 5) {
            itemList.size + 1
        } else 6
    }

    override fun getItemViewType(position: Int): Int {
        return if (itemList.size <= 5) {
            if (position == itemList.size) 1 else 0
        } else {
            if (position == 5) 1 else 0
        }
    }

    override fun onBindViewHolder(holder: SubjectVH, position: Int) {
        // Type 0 is only ever given to positions below the footer, so position always indexes a
        // real work here.
        if(holder.itemViewType == 0) {
            val data = itemList[position]
            holder.setData(data)
        }else {
            // Footer holders only get setMore, which touches itemView and none of the looked-up
            // child views.
            holder.setMore(id)
        }

    }

    class SubjectVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv_video = itemView.findViewById<ImageView>(R.id.iv_video)
        val tv_work_name = itemView.findViewById<TextView>(R.id.tv_work_name)
        val tv_rating = itemView.findViewById<TextView>(R.id.tv_rating)

        val context: Context
            get() = itemView.context

        fun setData(worksPool: WorksPool) {
            tv_work_name.text = worksPool.workName
            val recommendIndex = worksPool.recommendIndex
            // A null or empty recommendIndex shows a fixed placeholder text instead of a rating.
            if (recommendIndex.isNullOrEmpty()) {
                tv_rating.text = "暂无"
            } else {
                tv_rating.text = recommendIndex
            }
            Glide.with(context).load(worksPool.banners)
                .placeholder(R.drawable.poster_vertical)
                .into(iv_video)

            itemView.setOnClickListener {
                context.startActivity(Intent(context, FilmDetailActivity::class.java).apply {
                    // The detail screen receives the work id under "workId" and its code under
                    // "wordCode".
                    putExtra("workId", worksPool.id)
                    putExtra("wordCode", worksPool.wordCode)
                })
            }
        }

        /**
         * The id is captured when the footer is bound. A later change to the adapter's id reaches
         * this listener only after the footer is bound again.
         */
        fun setMore(id: Int) {
            itemView.setOnClickListener {
                context.startActivity(Intent(context, AlbumDetailActivity::class.java).apply {
                    putExtra("albumId", id)
                })
            }
        }
    }
}
