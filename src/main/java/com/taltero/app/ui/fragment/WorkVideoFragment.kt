/*
 * Shows a user's works in a three-column grid, either one's own works or another user's, depending
 * on playType. The constructor stores playType, userId, videoId and the auth status in the
 * arguments, and every read goes back to that bundle. initView passes the ids to the adapter,
 * starts the first fetch and wires the publish button and the refresh controls. Each answer
 * reaches getWorksResult, which appends it to the adapter and decides between the list and the
 * empty view. The refresh and load-more handlers move the presenter's page counter before each
 * fetch. Load-more stays on only while pages come back full.
 */
package com.taltero.app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.taltero.app.R
import com.taltero.app.base.BaseFragment
import com.taltero.app.bean.MyWorksList
import com.taltero.app.contract.WorkVideoContract
import com.taltero.app.dialog.PublishDialog
import com.taltero.app.net.comm
import com.taltero.app.presenter.WorkVideoPresenter
import com.taltero.app.ui.activity.CertificationActivity
import com.taltero.app.ui.activity.CertificationInfoActivity
import com.taltero.app.ui.activity.CertificationResultActivity
import com.taltero.app.ui.adapter.WorksAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class WorkVideoFragment() : BaseFragment<WorkVideoPresenter>(), WorkVideoContract.WorkVideoView {
    // The values are kept in arguments, so a fragment that the system recreates has them again.
    constructor(playType: Int, userId: Int, videoId: Int, isAuth: Int) : this() {
        arguments = Bundle().apply {
            putInt("playType", playType)
            putInt("userId", userId)
            putInt("videoId", videoId)
            putInt("isAuth", isAuth)
        }
    }

    /**
     * These getters read the arguments on each access, so they need the bundle set by the
     * secondary constructor; requireArguments throws when no arguments exist.
     */
    private val mPlayType get() = requireArguments().getInt("playType")
    private val mUserId get() = requireArguments().getInt("userId")
    private val mVideoId get() = requireArguments().getInt("videoId")
    /**
     * The setter writes back into the same bundle, so the next publish click and a recreated
     * fragment both see the new status.
     */
    var mIsAuth: Int
        get() = requireArguments().getInt("isAuth")
        set(value) = requireArguments().putInt("isAuth", value)

    override fun initPresenter() {
        mPresenter = WorkVideoPresenter()
    }

    private val mWorksAdapter: WorksAdapter by lazy {
        WorksAdapter()
    }

    override fun initView() {
        // Set before the first fetch, so the adapter has them when items arrive.
        mWorksAdapter.userId = mUserId
        mWorksAdapter.videoId = mVideoId
        mWorksAdapter.playType = mPlayType
        requireView().findViewById<RecyclerView>(R.id.rv_person_page).adapter = mWorksAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_person_page).layoutManager =
            GridLayoutManager(requireContext(), 3, GridLayoutManager.VERTICAL, false)
        // The first fetch uses whatever page the presenter currently holds.
        mPresenter.getWorks(mPlayType, mUserId)
        requireView().findViewById<FrameLayout>(R.id.fl_publish)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val publishDialog = PublishDialog(requireContext(), R.style.dialog_from_bottom)
                    publishDialog.show()
                    publishDialog.setOnPublishClickListener(object :
                        PublishDialog.OnPublishClickListener {
                        override fun onPublishClick() {
                            // Status routing: auth_un opens CertificationActivity with the status,
                            // auth_ed opens CertificationInfoActivity with no extra, and auth_ing
                            // and auth_back both open CertificationResultActivity with the status.
                            // Any other value opens nothing, yet the dialog is still dismissed.
                            when (mIsAuth) {
                                comm.auth_un -> {
                                    val intent = Intent(
                                        requireContext(),
                                        CertificationActivity::class.java
                                    )
                                    intent.putExtra("isAuth", mIsAuth)
                                    startActivity(intent)
                                }
                                comm.auth_ed -> {
                                    startActivity(
                                        Intent(
                                            requireContext(),
                                            CertificationInfoActivity::class.java
                                        )
                                    )
                                }
                                comm.auth_ing -> {
                                    val intent = Intent(
                                        requireContext(),
                                        CertificationResultActivity::class.java
                                    )
                                    intent.putExtra("isAuth", mIsAuth)
                                    startActivity(intent)
                                }
                                comm.auth_back -> {
                                    val intent = Intent(
                                        requireContext(),
                                        CertificationResultActivity::class.java
                                    )
                                    intent.putExtra("isAuth", mIsAuth)
                                    startActivity(intent)

                                }
                            }
                            publishDialog.dismiss()
                        }
                    })
                }
            })

        // Own works show the publish button and a self-addressed empty text, while another user's
        // works hide the button. Any other playType leaves both as the layout defines them.
        when (mPlayType) {
            comm.play_my_work -> {
                requireView().findViewById<FrameLayout>(R.id.fl_publish).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_none_publish).text = "您还没有发布相关内容"
            }
            comm.play_doyen -> {
                requireView().findViewById<FrameLayout>(R.id.fl_publish).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tv_none_publish).text = "ta还没有发布相关内容"
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    refreshLayout.finishRefresh(300)
                    // The page goes back to 1 and the list is emptied, so the answer lands in an
                    // empty list and takes the full-notify path.
                    mPresenter.page = 1
                    mWorksAdapter.itemList.clear()
                    mWorksAdapter.notifyDataSetChanged()
                    mPresenter.getWorks(mPlayType, mUserId)
                }
            })
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            .setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    refreshLayout.finishLoadMore(300)
                    // The page advances before the fetch, so the presenter asks for the next page.
                    mPresenter.page = mPresenter.page + 1
                    mPresenter.getWorks(mPlayType, mUserId)
                }
            })

    }

    override fun getWorksResult(list: List<MyWorksList>) {
        mWorksAdapter.itemList.addAll(list)
        val size = mWorksAdapter.itemList.size
        // With 9 items held and 9 received, size is 18, which is greater than 9, so positions 9 to
        // 17 are inserted. When the list was empty beforehand, size equals list.size and the whole
        // list is redrawn; an empty answer into an empty list gives 0 against 0 and also redraws.
        if (size > list.size) {
            mWorksAdapter.notifyItemRangeInserted(
                size - list.size,
                list.size
            )
        } else {
            mWorksAdapter.notifyDataSetChanged()
        }

        // Decided from the whole list, so an empty later page keeps the items already shown.
        if (mWorksAdapter.itemList.isEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.rv_person_page).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_none).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.rv_person_page).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_none).visibility =
                View.GONE
        }
        // A short page ends paging. With num at 12, for example, a page of 7 turns load-more off,
        // and a page of 12 leaves it on. A later refresh re-evaluates it from the first page's
        // size.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            .setEnableLoadMore(list.size >= mPresenter.num)
    }

    override fun showException(e: Throwable) {

    }

    override fun showToast(content: String) {

    }

    override fun getLayoutId(): Int = R.layout.fragment_work_video

}
