/*
 * Shows a fixed three-row list of video membership offers and lets the user either claim one or
 * view and copy a redemption code that has already been issued. onBindViewHolder passes each row
 * to VideoMemberVH.setData, which sets its title, label and colour. It then wires a click handler
 * that repeats the same flag checks to choose which dialog, if any, to open. Row 0 is driven by
 * aqy/aqyCode, row 1 by tx/txCode and row 2 by yk/ykCode. A confirmed claim goes through
 * getMember, which posts a form request and reports success through mOnGetMemberListener; the host
 * supplies data, memberType, levelId and the listener.
 */
package com.taltero.app.ui.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.taltero.app.R
import com.taltero.app.bean.VideoMemberData
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import com.taltero.app.ui.activity.PlatformWebActivity
import com.taltero.app.util.ToastUtils
import okhttp3.MultipartBody

class VideoMemberAdapter : RecyclerView.Adapter<VideoMemberAdapter.VideoMemberVH>() {


    /**
     * Null means no rows at all; this is a plain property, so assigning it does not by itself
     * refresh rows that are already bound.
     */
    var data: VideoMemberData? = null
    /**
     * Called only after the server accepts a claim; if left null, a successful claim produces no
     * callback.
     */
    var mOnGetMemberListener: OnGetMemberListener? = null
    /**
     * Read when the claim dialog is confirmed rather than when the row is bound, so a change made
     * after binding still reaches the request.
     */
    var levelId = 1
    /**
     * Read at bind time to pick the level label; only values 1 to 4 have a label.
     */
    var memberType = 1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoMemberVH {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_video_member, parent, false)
        return VideoMemberVH(view)
    }

    /**
     * The count does not depend on what data contains: any non-null value gives exactly three
     * rows, positions 0 to 2, one per platform.
     */
    override fun getItemCount(): Int = when (data) {
        null -> 0
        else -> 3
    }

    override fun onBindViewHolder(holder: VideoMemberVH, position: Int) {
        if (data != null) {
            holder.setData(data!!, position, memberType, levelId)
            // the click handler works on the data present at bind time
            val memberData = data!!
            // position is the bind-time argument. The branches below mirror setData: a dialog
            // opens in exactly the cases that setData colours with color_ea, and in every other
            // case the tap is ignored.
            holder.tv_get.setOnClickListener {
                // Both dialog layouts are inflated fresh on every tap, so each dialog gets its own
                // views; only one of them is shown.
                val getMemberView = LayoutInflater.from(holder.context)
                    .inflate(R.layout.dialog_get_member, null, false)
                val tv_member_type = getMemberView.findViewById<TextView>(R.id.tv_member_type)
                val card_cancel = getMemberView.findViewById<CardView>(R.id.card_cancel)
                val fl_confirm = getMemberView.findViewById<FrameLayout>(R.id.fl_confirm)

                val exchangeMemberView = LayoutInflater.from(holder.context)
                    .inflate(R.layout.dialog_exchange_member, null, false)
                val tv_code = exchangeMemberView.findViewById<TextView>(R.id.tv_code)
                val exchangeCancel = exchangeMemberView.findViewById<CardView>(R.id.card_cancel)
                val exchangeConfirm = exchangeMemberView.findViewById<FrameLayout>(R.id.fl_confirm)
                val tv_copy = exchangeMemberView.findViewById<TextView>(R.id.tv_copy)
                // Claim type codes differ from row indexes: row 0 sends type 2, row 1 sends 3 and
                // row 2 sends 1.
                when (position) {
                    0 -> {
                        // This platform is already claimed. An empty or null aqyCode means no code
                        // has been issued yet, and the tap does nothing.
                        if (memberData.aqy) {
                            if (memberData.aqyCode.isNullOrEmpty()) {
                            } else {
                                tv_code.text = memberData.aqyCode
                                val dialog = MaterialDialog.Builder(holder.context)
                                    .customView(exchangeMemberView, false)
                                    .show()
                                exchangeCancel.setOnClickListener {
                                    dialog.dismiss()
                                }
                                // Copies the code shown in the dialog; the dialog stays open, so
                                // the user can still confirm afterwards.
                                tv_copy.setOnClickListener {
                                    copy(holder.context, memberData.aqyCode)
                                }
                                // Confirm closes the dialog first and then opens
                                // PlatformWebActivity, passing the page address in the platformUrl
                                // extra.
                                exchangeConfirm.setOnClickListener {
                                    dialog.dismiss()
                                    val intent = Intent(holder.context, PlatformWebActivity::class.java)
                                    intent.putExtra("platformUrl", "https://www.vip-portal.example/h5/qualification/exchange")
                                    holder.context.startActivity(intent)
                                }
                            }
                        } else {
                            // Only one platform can be claimed: if tx or yk is already set, this
                            // row stays inactive and the tap is ignored.
                            if (memberData.yk || memberData.tx) {

                            } else {
                                tv_member_type.text = "爱奇艺黄金会员？"
                                val dialog = MaterialDialog.Builder(holder.context)
                                    .customView(getMemberView, false)
                                    .show()
                                card_cancel.setOnClickListener {
                                    dialog.dismiss()
                                }
                                fl_confirm.setOnClickListener {
                                    dialog.dismiss()
                                    // Example: with aqy, tx and yk all false, confirming here
                                    // sends type=2 together with the current levelId.
                                    getMember(levelId, 2, holder.context)
                                }
                            }
                        }
                    }
                    1 -> {
                        // Same logic as row 0, with tx and txCode as this row's own flag and code.
                        if (memberData.tx) {
                            if (memberData.txCode.isNullOrEmpty()) {
                            } else {
                                tv_code.text = memberData.txCode
                                val dialog = MaterialDialog.Builder(holder.context)
                                    .customView(exchangeMemberView, false)
                                    .show()
                                exchangeCancel.setOnClickListener {
                                    dialog.dismiss()
                                }
                                tv_copy.setOnClickListener {
                                    copy(holder.context, memberData.txCode)
                                }
                                exchangeConfirm.setOnClickListener {
                                    dialog.dismiss()
                                    val intent = Intent(holder.context, PlatformWebActivity::class.java)
                                    intent.putExtra("platformUrl", "https://www.vip-portal.example/h5/qualification/exchange")
                                    holder.context.startActivity(intent)
                                }
                            }
                        } else {
                            // Inactive when aqy or yk has already been claimed.
                            if (memberData.aqy || memberData.yk) {

                            } else {
                                tv_member_type.text = "腾讯视频VIP？"
                                val dialog = MaterialDialog.Builder(holder.context)
                                    .customView(getMemberView, false)
                                    .show()
                                card_cancel.setOnClickListener {
                                    dialog.dismiss()
                                }
                                fl_confirm.setOnClickListener {
                                    dialog.dismiss()
                                    // Row 1 claims with type 3.
                                    getMember(levelId, 3, holder.context)
                                }
                            }
                        }
                    }
                    2 -> {
                        // Same logic as row 0, with yk and ykCode as this row's own flag and code.
                        if (memberData.yk) {
                            if (memberData.ykCode.isNullOrEmpty()) {
                            } else {
                                tv_code.text = memberData.ykCode
                                val dialog = MaterialDialog.Builder(holder.context)
                                    .customView(exchangeMemberView, false)
                                    .show()
                                exchangeCancel.setOnClickListener {
                                    dialog.dismiss()
                                }
                                tv_copy.setOnClickListener {
                                    copy(holder.context, memberData.ykCode)
                                }
                                exchangeConfirm.setOnClickListener {
                                    dialog.dismiss()
                                    val intent = Intent(holder.context, PlatformWebActivity::class.java)
                                    intent.putExtra("platformUrl", "https://www.vip-portal.example/h5/qualification/exchange")
                                    holder.context.startActivity(intent)
                                }
                            }
                        } else {
                            // Inactive when aqy or tx has already been claimed.
                            if (memberData.aqy || memberData.tx) {

                            } else {
                                tv_member_type.text = "优酷会员？"
                                val dialog = MaterialDialog.Builder(holder.context)
                                    .customView(getMemberView, false)
                                    .show()
                                card_cancel.setOnClickListener {
                                    dialog.dismiss()
                                }
                                fl_confirm.setOnClickListener {
                                    dialog.dismiss()
                                    // Row 2 claims with type 1.
                                    getMember(levelId, 1, holder.context)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Puts the text on the system clipboard as plain text and shows a toast with the outcome. Any
     * exception from the service lookup, the cast or setPrimaryClip is caught and reported as a
     * failure toast, and the method returns false instead of propagating it.
     */
    private fun copy(context: Context, text: String?): Boolean {
        return try {
            //获取剪贴板管理器：
            val clipboard = context
                .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 创建普通字符型ClipData
            val clipData = ClipData.newPlainText("Label", text)
            // 将ClipData内容放到系统剪贴板里。
            clipboard.setPrimaryClip(clipData)
            ToastUtils.showShort(context, "成功复制到剪贴板")
            true
        } catch (e: Exception) {
            ToastUtils.showShort(context, "复制失败")
            false
        }
    }

    // 领取会员
    private fun getMember(levelId: Int, type: Int, context: Context) {
        // Both values are sent as multipart form fields in text form; for example, type 3 and
        // levelId 1 become the strings "3" and "1".
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("type", type.toString())
            .addFormDataPart("levelId", levelId.toString())
            .build()
        // The call is wrapped by the ioMain extension before subscribing. A response whose code is
        // not comm.code_ok shows its message, and stream errors go to ToastUtils.showException, so
        // the listener fires only on success.
        NetWork.service.getMember(body).ioMain()
            .subscribe({
                if (it.code != comm.code_ok) ToastUtils.showShort(context, it.message)
                else {
                    mOnGetMemberListener?.onGetMember()
                }
            }, {
                ToastUtils.showException(context, it)
            })
    }

    /**
     * Views are looked up once per holder and reused across binds; context is read from itemView
     * on each access.
     */
    class VideoMemberVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val context: Context
            get() = itemView.context
        val iv_video_member = itemView.findViewById<ImageView>(R.id.iv_video_member)
        val tv_title = itemView.findViewById<TextView>(com.aliyun.vodplayer.R.id.tv_title)
        val tv_member_level = itemView.findViewById<TextView>(R.id.tv_member_level)
        val tv_get = itemView.findViewById<TextView>(R.id.tv_get)

        /**
         * Every branch sets both the text and the colour of tv_get, so a recycled holder never
         * keeps the state of another row.
         */
        fun setData(data: VideoMemberData, position: Int, memberType: Int, levelId: Int) {
            when (position) {
                0 -> {
                    // The logo is loaded from comm.platformMap using the platform's display key.
                    Glide.with(context).load(comm.platformMap["爱奇艺"]).into(iv_video_member)
                    tv_title.text = "爱奇艺黄金会员"
                    // Label and colour rules: own flag set with a code gives "查看兑换码" in color_ea;
                    // own flag set without a code gives the claim label in color_aa; another
                    // platform already claimed gives the claim label in color_aa; nothing claimed
                    // gives the claim label in color_ea.
                    if (data.aqy) {
                        if (data.aqyCode.isNullOrEmpty()) {
                            tv_get.text = "立即领取"
                            tv_get.setTextColor(context.resources.getColor(R.color.color_aa))
                        } else {
                            tv_get.text = "查看兑换码"
                            tv_get.setTextColor(context.resources.getColor(R.color.color_ea))
                        }
                    } else {
                        // Both branches show the same text; only the colour shows whether this row
                        // can still be claimed.
                        if (data.yk || data.tx) {
                            tv_get.text = "立即领取"
                            tv_get.setTextColor(context.resources.getColor(R.color.color_aa))
                        } else {
                            tv_get.text = "立即领取"
                            tv_get.setTextColor(context.resources.getColor(R.color.color_ea))
                        }
                    }
                }
                1 -> {
                    Glide.with(context).load(comm.platformMap["腾讯"]).into(iv_video_member)
                    tv_title.text = "腾讯视频VIP"
                    if (data.tx) {
                        if (data.txCode.isNullOrEmpty()) {
                            tv_get.text = "立即领取"
                            tv_get.setTextColor(context.resources.getColor(R.color.color_aa))
                        } else {
                            tv_get.text = "查看兑换码"
                            tv_get.setTextColor(context.resources.getColor(R.color.color_ea))
                        }
                    } else {
                        if (data.aqy || data.yk) {
                            tv_get.text = "立即领取"
                            tv_get.setTextColor(context.resources.getColor(R.color.color_aa))
                        } else {
                            tv_get.text = "立即领取"
                            tv_get.setTextColor(context.resources.getColor(R.color.color_ea))
                        }
                    }
                }
                2 -> {
                    Glide.with(context).load(comm.platformMap["优酷"]).into(iv_video_member)
                    tv_title.text = "优酷会员"
                    if (data.yk) {
                        if (data.ykCode.isNullOrEmpty()) {
                            tv_get.text = "立即领取"
                            tv_get.setTextColor(context.resources.getColor(R.color.color_aa))
                        } else {
                            tv_get.text = "查看兑换码"
                            tv_get.setTextColor(context.resources.getColor(R.color.color_ea))
                        }
                    } else {
                        // Row 2 is greyed out when tx or aqy has already been claimed.
                        if (data.tx || data.aqy) {
                            tv_get.text = "立即领取"
                            tv_get.setTextColor(context.resources.getColor(R.color.color_aa))
                        } else {
                            tv_get.text = "立即领取"
                            tv_get.setTextColor(context.resources.getColor(R.color.color_ea))
                        }
                    }
                }
            }
            // A memberType outside 1 to 4 sets nothing, so a recycled view keeps whatever level
            // text it had before.
            when (memberType) {
                1 -> tv_member_level.text = "周卡会员"
                2 -> tv_member_level.text = "月卡会员"
                3 -> tv_member_level.text = "季卡会员"
                4 -> tv_member_level.text = "年卡会员"
            }

        }
    }

    /**
     * A single callback with no arguments; nothing about the claim is passed back, so the host has
     * to obtain the updated state itself.
     */
    interface OnGetMemberListener {
        fun onGetMember()
    }

}
