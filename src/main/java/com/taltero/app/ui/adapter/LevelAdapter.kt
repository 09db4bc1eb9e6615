/*
 * Builds one banner page per membership level, comparing each LevelItem's id with the current
 * level given as mLevelName. The banner calls onCreateHolder to inflate a page and onBindView to
 * hand the item to LevelVH.setData. setData sets the level label, a current or pending marker, the
 * card type and the video-member icon. It also sets a click handler that opens VideoMemberActivity
 * for unlockable levels.
 */
package com.taltero.app.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.taltero.app.R
import com.taltero.app.bean.LevelItem
import com.taltero.app.ui.activity.VideoMemberActivity
import com.youth.banner.adapter.BannerAdapter

/**
 * 等级菜单适配器
 */
class LevelAdapter(datas: List<LevelItem>, val mLevelName: String) : BannerAdapter<LevelItem, LevelAdapter.LevelVH>(datas) {
    /**
     * Inflates without attaching, since the banner adds the page itself.
     */
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): LevelVH {
        val view: View = LayoutInflater.from(parent?.context).inflate(R.layout.fragment_level, parent, false)
        return LevelVH(view)
    }
    override fun onBindView(holder: LevelVH?, data: LevelItem?, position: Int, size: Int) {
        // A null holder or item skips the bind entirely.
        if (data == null || holder == null) return
        holder.setData(data, mLevelName)
    }

    /**
     * Each setData branch sets only some views, so every bind must go through setData to overwrite
     * what a recycled page held.
     */
    class LevelVH constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvLevel: TextView = itemView.findViewById(R.id.tv_level)
        val tv_privilege: TextView = itemView.findViewById(R.id.tv_privilege)
        val tv_badge: TextView = itemView.findViewById(R.id.tv_badge)
        val tv_level_comment: TextView = itemView.findViewById(R.id.tv_level_comment)
        val tv_weight: TextView = itemView.findViewById(R.id.tv_weight)
        val tv_member_type: TextView = itemView.findViewById(R.id.tv_member_type)
        val tv_video_member: TextView = itemView.findViewById(R.id.tv_video_member)
        val iv_is_current: ImageView = itemView.findViewById(R.id.iv_is_current)
        val iv_level_badge: ImageView = itemView.findViewById(R.id.iv_level_badge)
        val iv_level_comment: ImageView = itemView.findViewById(R.id.iv_level_comment)
        val iv_weight: ImageView = itemView.findViewById(R.id.iv_weight)
        val iv_video_member: ImageView = itemView.findViewById(R.id.iv_video_member)
        val llVideoMember: LinearLayout = itemView.findViewById(R.id.ll_video_member)
        val fl_member_type: FrameLayout = itemView.findViewById(R.id.fl_member_type)

        val context: Context get() = itemView.context

        @SuppressLint("SetTextI18n")
        fun setData(data: LevelItem, name: String) {
            // Only levels 1 to 5 and the placeholder name set a label; other names leave tvLevel
            // unchanged.
            when (data.levelName) {
                "1" -> tvLevel.text = "Lv.1"
                "2" -> tvLevel.text = "Lv.2"
                "3" -> tvLevel.text = "Lv.3"
                "4" -> tvLevel.text = "Lv.4"
                "5" -> tvLevel.text = "Lv.5"
                "敬请期待" -> tvLevel.text = "敬请期待"
            }
            // mLevelName must parse as an integer or toInt throws. With "3", id 3 shows
            // current_level, ids 1 and 2 hide the marker, and ids 4 and up show level_wait.
            val currentLevel = name.toInt()
            if (data.id == currentLevel) {
                // 是当前等级
                iv_is_current.visibility = View.VISIBLE
                Glide.with(context).load(R.drawable.current_level).into(iv_is_current)
            } else if (data.id < currentLevel) {
                // 已达成等级
                iv_is_current.visibility = View.INVISIBLE
            } else {
                // 未到达等级
                iv_is_current.visibility = View.VISIBLE
                Glide.with(context).load(R.drawable.level_wait).into(iv_is_current)
            }

            // 0 hides the card tag and grays the icon. 1 to 4 show the week, month, quarter or
            // year card tag with the colored icon. Any other value changes neither view.
            when (data.memberType) {
                0 -> {
                    fl_member_type.visibility = View.GONE
                    Glide.with(context).load(R.drawable.video_member_gray).into(iv_video_member)
                }
                1 -> {
                    fl_member_type.visibility = View.VISIBLE
                    tv_member_type.text = "周卡"
                    Glide.with(context).load(R.drawable.video_member).into(iv_video_member)
                }
                2 -> {
                    fl_member_type.visibility = View.VISIBLE
                    tv_member_type.text = "月卡"
                    Glide.with(context).load(R.drawable.video_member).into(iv_video_member)
                }
                3 -> {
                    fl_member_type.visibility = View.VISIBLE
                    tv_member_type.text = "季卡"
                    Glide.with(context).load(R.drawable.video_member).into(iv_video_member)
                }
                4 -> {
                    fl_member_type.visibility = View.VISIBLE
                    tv_member_type.text = "年卡"
                    Glide.with(context).load(R.drawable.video_member).into(iv_video_member)
                }
            }

            // Runs after both blocks above and overrides them for id 6: it hides the marker, swaps
            // in level_expect and shows levelName instead of the video-member label. Placed
            // earlier, those blocks would undo it.
            if (data.id == 6) {
                tv_privilege.visibility = View.INVISIBLE
                iv_is_current.visibility = View.INVISIBLE
                Glide.with(context).load(R.drawable.level_expect).into(iv_video_member)
                tv_video_member.text = data.levelName
                tv_video_member.setTextColor(context.resources.getColor(R.color.color_aa))
            } else {
                tv_privilege.visibility = View.VISIBLE
                tv_video_member.text = "视频会员"
                tv_video_member.setTextColor(context.resources.getColor(R.color.color_f2d))
            }

            // Captures data and currentLevel from this bind. Opens VideoMemberActivity with
            // levelId and memberType extras only for ids other than 1 and 6 that are at or below
            // the current level. With level 3, ids 2 and 3 open it and id 4 does nothing.
            llVideoMember.setOnClickListener {
                if (data.id != 1 && data.id != 6) {
                    if (data.id <= currentLevel) {
                        val intent = Intent(context, VideoMemberActivity::class.java)
                        intent.putExtra("levelId", data.id)
                        intent.putExtra("memberType", data.memberType)
                        context.startActivity(intent)
                    }
                }
            }
        }
    }
}
