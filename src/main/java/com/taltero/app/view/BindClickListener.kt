package com.taltero.app.view

import android.content.Intent
import android.view.View

import com.taltero.app.bean.VideoListItem
import com.taltero.app.bean.WorksPool
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import com.taltero.app.util.ToastUtils
import com.taltero.app.ui.activity.WebPlayActivity

import okhttp3.MultipartBody

/**
 * Binds the current video and then opens the first linked platform page.
 */
class BindClickListener(
    private val listPlayerView: AliyunListPlayerView,
    private val item: VideoListItem,
    private val worksPool: WorksPool
) : View.OnClickListener {
    override fun onClick(v: View) {
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("type", "0")
            .addFormDataPart("id", item.id.toString())
            .build()
        // The result is acted on only when the code is 200; a failed request shows its error.
        NetWork.service.bind(body).ioMain().subscribe({
            if (it.code != comm.code_ok) {
                listPlayerView.showToast(it.message)
            } else {
                // Only the first entry of the work list is opened; a null or empty list means no
                // navigation.
                if (!worksPool.workList.isNullOrEmpty()) {
                    //跳转平台
                    val intent = Intent(
                        listPlayerView.context, WebPlayActivity::class.java
                    )
                    intent.putExtra("playUrl", worksPool.workList!![0].platformUrl)
                    listPlayerView.context.startActivity(intent)
                }
            }
        }) { ToastUtils.showException(listPlayerView.context, it) }
    }
}
