/*
 * Shows the member list for one level in a RecyclerView and lets the adapter ask for a reload.
 * initView reads levelId and memberType from the launching intent, hands them to the adapter
 * together with a callback, then fetches the list once. The callback re-runs the same fetch for
 * the same levelId, and each successful response replaces the adapter's whole data set.
 */
package com.taltero.app.ui.activity

import androidx.recyclerview.widget.LinearLayoutManager

import com.taltero.app.R
import com.taltero.app.base.BaseActivity
import com.taltero.app.bean.VideoMemberBean
import com.taltero.app.contract.EmptyContract
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import com.taltero.app.presenter.EmptyPresenter
import com.taltero.app.ui.adapter.VideoMemberAdapter
import com.taltero.app.util.ToastUtils

import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_video_member.*

class VideoMemberActivity : BaseActivity<EmptyPresenter>(), EmptyContract.EmptyView {
    // 会员Adapter
    private val mVideoMemberAdapter: VideoMemberAdapter by lazy { VideoMemberAdapter() }
    override fun initPresenter() {
        mPresenter = EmptyPresenter()
    }

    override fun initView() {
        bar_title.text = "会员领取"
        back_btn.setOnClickListener { onBackPressed() }
        // Both extras default to 0 when the starting intent did not supply them.
        val levelId = intent.getIntExtra("levelId", 0)
        val memberType = intent.getIntExtra("memberType", 0)
        // The callback closes over levelId, so every reload the adapter requests queries the same
        // level as the first load.
        mVideoMemberAdapter.mOnGetMemberListener = (object :
            VideoMemberAdapter.OnGetMemberListener {
            override fun onGetMember() {
                getMemberList(levelId)
            }
        })
        mVideoMemberAdapter.levelId = levelId
        mVideoMemberAdapter.memberType = memberType
        // Adapter and layout manager are set before the first fetch so the response has a list to
        // fill.
        rv_video_member.adapter = mVideoMemberAdapter
        rv_video_member.layoutManager = LinearLayoutManager(this)
        getMemberList(levelId)
    }

    private fun getMemberList(levelId: Int) {
        // Passes through ioMain() before subscribing; a non-OK code only shows the server message
        // and keeps whatever data the adapter already holds.
        NetWork.service.getMemberList(levelId)
            .ioMain()
            .subscribe(object : Consumer<VideoMemberBean> {
                override fun accept(bean: VideoMemberBean) {
                    if (bean.code != comm.code_ok) {
                        ToastUtils.showShort(this@VideoMemberActivity, bean.message)
                    } else {
                        // The whole list is swapped and notifyDataSetChanged redraws every row,
                        // since no per-item change is computed.
                        mVideoMemberAdapter.data = bean.data
                        mVideoMemberAdapter.notifyDataSetChanged()
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    ToastUtils.showException(this@VideoMemberActivity, e)
                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_member
    }

}
