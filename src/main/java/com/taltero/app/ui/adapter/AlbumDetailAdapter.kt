/*
 * Renders a list of WorksPool albums as cards, each with a button that adds the work to or removes
 * it from the user's play list through NetWork.service, and opens FilmDetailActivity when the card
 * is tapped. onBindViewHolder hands each item to AlbumDetailVH.setData, which draws every field
 * and picks the button's look from myPlay. The button's click listener reads that same myPlay flag
 * to choose the request. On success it flips the flag on the shared WorksPool object and calls
 * notifyItemChanged, so the rebind redraws the button from the new state.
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
import com.taltero.app.bean.WorksPool
import com.taltero.app.ui.activity.FilmDetailActivity
import com.taltero.app.util.ToastUtils
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import io.reactivex.functions.Consumer

class AlbumDetailAdapter : RecyclerView.Adapter<AlbumDetailAdapter.AlbumDetailVH>() {
    /**
     * Replacing the list does not refresh the view by itself; nothing here calls notify after an
     * assignment, so the caller has to.
     */
    var itemList = emptyList<WorksPool>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumDetailVH {
        return AlbumDetailVH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_album_detail, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: AlbumDetailVH, position: Int) {
        val worksPool = itemList[position]
        holder.setData(worksPool)
        // The listener is set again on every bind so that it closes over this row's WorksPool and
        // this bind's position, which is the position later passed to notifyItemChanged.
        holder.card_add_album.setOnClickListener {
            // myPlay picks the request: true sends removeMyPlay, false sends addMyPlay, and both
            // are keyed by wordCode.
            if (worksPool.myPlay) {
                //true,取消加入片单
                NetWork.service.removeMyPlay(worksPool.wordCode)
                    .ioMain()
                    .subscribe(Consumer<CodeBean> { bean ->
                        if (bean.code == comm.code_ok) {
                            // The flag changes only when the response code equals comm.code_ok.
                            // Any other code shows the server message, and a thrown error shows
                            // the exception; in both cases myPlay stays as it was.
                            worksPool.myPlay = false
                            notifyItemChanged(position)
                        } else ToastUtils.showShort(holder.context, bean.message)
                    }, Consumer<Throwable> { ToastUtils.showException(holder.context, it) })
            } else {
                NetWork.service.addMyPlay(worksPool.wordCode)
                    .ioMain()
                    .subscribe(Consumer<CodeBean> { bean ->
                        if (bean.code == comm.code_ok) {
                            // The object changed here is the one inside itemList, so the rebind
                            // triggered next reads true and draws the button in its added state.
                            worksPool.myPlay = true
                            notifyItemChanged(position)
                        } else ToastUtils.showShort(holder.context, bean.message)
                    }, Consumer<Throwable> { ToastUtils.showException(holder.context, it) })
            }
        }
    }

    class AlbumDetailVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv_album: ImageView = itemView.findViewById(R.id.iv_album)
        val tv_album_name: TextView = itemView.findViewById(R.id.tv_album_name)
        val tv_album_sketch: TextView = itemView.findViewById(R.id.tv_album_sketch)
        val tv_descrip: TextView = itemView.findViewById(R.id.tv_descrip)
        val tv_video_number: TextView = itemView.findViewById(R.id.tv_video_number)
        val tv_article_number: TextView = itemView.findViewById(R.id.tv_article_number)
        val tv_add_album: TextView = itemView.findViewById(R.id.tv_add_album)
        val card_add_album : CardView = itemView.findViewById(R.id.card_add_album)
        val iv_add_album : ImageView = itemView.findViewById(R.id.iv_add_album)
        val context: Context
            get() = itemView.context

        /**
         * Runs on every bind, including for recycled holders, so each view, the button state and
         * the item click are all set again from the given WorksPool.
         */
        fun setData(worksPool: WorksPool) {
            Glide.with(context)
                .load(worksPool.banners)
                .placeholder(R.drawable.poster_vertical)
                .into(iv_album)
            tv_album_name.text = worksPool.workName
            tv_album_sketch.text = worksPool.sketch
            tv_descrip.text = worksPool.descrip
            // The works count is videos plus articles; with videoSize 3 and newsSize 2, the first
            // label shows 5 and the second shows 2.
            val workSize = "作品    ${worksPool.videoSize + worksPool.newsSize}"
            val articleSize  = "文章    ${worksPool.newsSize}"
            tv_video_number.text = workSize
            tv_article_number.text = articleSize
            //收藏状态
            if (worksPool.myPlay){
                card_add_album.setCardBackgroundColor(context.resources.getColor(R.color.color_aa))
                Glide.with(context)
                    .load(R.drawable.already_follow)
                    .into(iv_add_album)
                tv_add_album.text = "已加"
            } else{
                card_add_album.setCardBackgroundColor(context.resources.getColor(R.color.color_ea))
                Glide.with(context)
                    .load(R.drawable.add_album)
                    .into(iv_add_album)
                tv_add_album.text = "片单"
            }
            itemView.setOnClickListener {
                // Both id (as workId) and wordCode are passed to the detail screen.
                context.startActivity(Intent(context, FilmDetailActivity::class.java).also {
                    it.putExtra("workId", worksPool.id)
                    it.putExtra("wordCode",worksPool.wordCode)
                })
            }
        }

    }

}
