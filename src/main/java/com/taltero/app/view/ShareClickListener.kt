/*
 * Opens a bottom share dialog for the video at the player's current position and wires its
 * collect, share and report actions. The item is read once per click, so every callback acts on
 * that item. Collect toggles on item.collection, calling collectCancel or collect with type 0, and
 * changes the flag only when the reply code is ok.
 */
package com.taltero.app.view

import android.content.Intent
import android.view.View

import com.taltero.app.R
import com.taltero.app.bean.CodeBean
import com.taltero.app.dialog.ShareDialog
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import com.taltero.app.ui.activity.ReportActivity
import com.taltero.app.util.ShareUtil
import com.taltero.app.util.ToastUtils

import io.reactivex.functions.Consumer

class ShareClickListener(
    private val listPlayerView: AliyunListPlayerView
) : View.OnClickListener {
    override fun onClick(v: View) {
        // mVideoListItem must be non-null and mCurrentPosition in range, or this click throws.
        val item = listPlayerView.mVideoListItem!![listPlayerView.mCurrentPosition]
        val dialog = ShareDialog(listPlayerView.context, R.style.dialog_from_bottom)
        dialog.show()
        // The dialog is shown before its collect state and listeners are set.
        dialog.setIsCollect(item.collection)
        dialog.setOnCollectClickListener(object : ShareDialog.OnCollectClickListener {
            override fun onClick() {
                // The dialog is closed before the request runs, so the result is reported by toast
                // only.
                dialog.dismiss()
                if (item.collection) {
                    NetWork.service.collectCancel(item.id, 0).ioMain()
                        .subscribe(Consumer<CodeBean> {
                            if (it.code != comm.code_ok) {
                                listPlayerView.showToast(it.message)
                            } else {
                                // The local flag changes only after an ok reply, so the next
                                // dialog shows the new state; a failed or rejected request leaves
                                // it as it was.
                                item.collection = false
                                listPlayerView.showToast("已取消收藏")
                            }
                        }, Consumer<Throwable> {
                            ToastUtils.showException(listPlayerView.context, it)
                        })
                } else {
                    NetWork.service.collect(item.id, 0).ioMain()
                        .subscribe(Consumer<CodeBean> {
                            if (it.code != comm.code_ok) {
                                listPlayerView.showToast(it.message)
                            } else {
                                item.collection = true
                                listPlayerView.showToast("已收藏")
                            }
                        }, Consumer<Throwable> {
                            ToastUtils.showException(listPlayerView.context, it)
                        })
                }
            }
        })
        dialog.setOnShareClickListener(object : ShareDialog.OnShareClickListener {
            override fun onClick(shareType: Int) {
                // shareType is passed through unchanged; the shared page is keyed by the video id.
                ShareUtil.shareH5(
                    listPlayerView.context, "http://creator.example?video_id=${item.id}",
                    item.descrip, item.coverUrl, shareType
                )
            }
        })
        dialog.setOnReportClickListener(object : ShareDialog.OnReportClickListener {
            override fun onClick() {
                val intent = Intent(listPlayerView.context, ReportActivity::class.java)
                intent.putExtra("workId", item.id)
                // Reports from this view always use reportType 0 with the video id as workId.
                intent.putExtra("reportType", 0)
                listPlayerView.context.startActivity(intent)
            }
        })
    }
}
