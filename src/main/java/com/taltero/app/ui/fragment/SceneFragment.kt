/*
 * Shows one column's items (chosen by mId) as a vertical list that plays video inside its rows,
 * for use as one tab among several. The presenter fetches the column and answers through
 * getCloumnResult, which appends into the adapter's itemList only while isSelect is true. getData
 * and unSelect are called from outside as the tab gains or loses focus, and they drive the
 * isSelect and isFirst flags and the adapter's player. Pull-to-refresh clears the list first,
 * while load-more appends, and isRefresh tells the result handler which notify to use. WeChat
 * share responses arrive through EventBus and end in the adapter's share().
 */
package com.taltero.app.ui.fragment

import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aliyun.vodplayerview.widget.AliyunVodPlayerView
import com.taltero.app.R
import com.taltero.app.base.BaseFragment
import com.taltero.app.bean.ColumnForListBean
import com.taltero.app.contract.SceneContract
import com.taltero.app.listener.OnPortraitChangeListener
import com.taltero.app.presenter.ScenePresenter
import com.taltero.app.ui.adapter.SceneAdapter
import com.taltero.app.util.FileUtil
import com.taltero.app.util.SpUtil
import com.taltero.app.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SceneFragment : BaseFragment<ScenePresenter>, SceneContract.SceneView {
    /**
     * Column id sent with every fetch, from the constructor.
     */
    private val mId: Int
    /**
     * True from getData until unSelect; it gates both incoming results and player resume in
     * onResume.
     */
    private var isSelect = false
    var listener: OnPortraitChangeListener?
    private var isFirst = true
    /**
     * Set by the refresh and load-more handlers just before fetching, so getCloumnResult knows
     * whether the list was cleared.
     */
    private var isRefresh = true

    private val mSceneAdapter: SceneAdapter by lazy {
        SceneAdapter()
    }

    constructor(columnId: Int, listener: OnPortraitChangeListener) : super() {
        mId = columnId
        this.listener = listener
    }

    override fun initPresenter() {
        mPresenter = ScenePresenter()
    }

    override fun initView() {
        // Registration here is paired with unregister in onDestroy; initView runs again when the
        // pager re-creates this page's view, and registering twice makes EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // Forwards each change to the outer listener, then hides the list when type is 2 and shows
        // it for any other type.
        mSceneAdapter.listener = (object : OnPortraitChangeListener {
            override fun onChanged(type: Int, url: String, playerView: AliyunVodPlayerView) {
                listener?.onChanged(type, url, playerView)
                if (type == 2) {
                    requireView().findViewById<RecyclerView>(R.id.rv_scene)
                        .visibility = View.GONE
                } else {
                    requireView().findViewById<RecyclerView>(R.id.rv_scene)
                        .visibility = View.VISIBLE
                }
            }
        })
        // A new player view is built on every initView and handed to the adapter. Its display and
        // cache settings come from SpUtil, and the cache folder is keyed by the stored userId.
        mSceneAdapter.vodPlayerView = (AliyunVodPlayerView(requireContext()).apply {
            setIsDetail(AliyunVodPlayerView.PlayerType.discover)
            val spUtil = SpUtil.getInstance()
            setAllowGmsDisplay(spUtil.getBoolean("allow_gms_display"))
            setPlayingCache(
                false, FileUtil.getCachePath(
                    requireContext(), spUtil.getInt("userId").toString()
                ), 60 * 60, 300
            )
            setTheme(AliyunVodPlayerView.Theme.Orange)
            setCirclePlay(true)
        })
        mSceneAdapter.mRecyclerView = requireView().findViewById(R.id.rv_scene)
        requireView().findViewById<RecyclerView>(R.id.rv_scene)
            .setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_scene)
            .addOnScrollListener(mSceneAdapter.getScrollListener())
        requireView().findViewById<RecyclerView>(R.id.rv_scene)
            .adapter = mSceneAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_scene)
            .layoutManager = LinearLayoutManager(requireContext()).apply {
            //是否支持RecyclerView自动计算view大小
            isAutoMeasureEnabled = false
        }
        requireView().findViewById<RecyclerView>(R.id.rv_scene).isNestedScrollingEnabled = false
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // The spinner closes after a fixed 200 ms, whatever the fetch returns. The
                    // list is emptied before the fetch, so the answer fills an empty list.
                    refreshLayout.finishRefresh(200)
                    isRefresh = true
                    mSceneAdapter.itemList.clear()
                    mSceneAdapter.notifyDataSetChanged()
                    mPresenter.getCloumnForList(mId)
                }
            })
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            .setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // No clearing and isRefresh false, so the answer is appended and announced as
                    // an inserted range.
                    refreshLayout.finishLoadMore(500)
                    isRefresh = false
                    mPresenter.getCloumnForList(mId)
                }
            })
    }

    override fun getCloumnResult(bean: ColumnForListBean) {
        // Results are dropped while the tab is not selected, so a response arriving after
        // unSelect() never touches the list or the empty view; a tab left empty that way loads
        // again when it is next selected.
        if (isSelect) {
            mSceneAdapter.itemList.addAll(bean.data)
            if (isRefresh) {
                mSceneAdapter.notifyDataSetChanged()
            } else {
                // The range starts where the new items begin; with 10 items held and 5 received,
                // size is 15 and the insert covers positions 10 to 14.
                mSceneAdapter.notifyItemRangeInserted(
                    mSceneAdapter.itemList.size - bean.data.size, bean.data.size
                )
            }

            // Checked after the append, so an empty refresh answer shows fl_none, and any
            // non-empty list shows the list.
            if (mSceneAdapter.itemList.isNullOrEmpty()) {
                requireView().findViewById<FrameLayout>(R.id.fl_none).visibility =
                    View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rv_scene).visibility =
                    View.GONE
            } else {
                requireView().findViewById<FrameLayout>(R.id.fl_none).visibility =
                    View.GONE
                requireView().findViewById<RecyclerView>(R.id.rv_scene).visibility =
                    View.VISIBLE
            }
        } else if (mSceneAdapter.itemList.isEmpty()) {
            isFirst = true
        }
    }

    override fun showToast(content: String) {
        ToastUtils.showShort(requireContext(), content)
    }

    override fun showException(e: Throwable) {
        ToastUtils.showException(requireContext(), e)
    }

    /**
     * The player is paused on both onPause and onStop.
     */
    override fun onPause() {
        super.onPause()
        mSceneAdapter.onPause()
    }

    override fun onResume() {
        super.onResume()
        // A tab that is not selected stays paused when the host comes back.
        if (isSelect) {
            mSceneAdapter.onResume()
        }
    }

    override fun onStop() {
        super.onStop()
        mSceneAdapter.onPause()
    }

    override fun getLayoutId(): Int = R.layout.fragment_scene

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessage(baseResp: BaseResp) {
        // Only responses to a send-message request are handled. ERR_OK runs the adapter's share
        // step, and any other code shows a toast.
        if (baseResp.type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                mSceneAdapter.share()
            } else {
                showToast("分享失败")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the guarded register in initView.
        EventBus.getDefault().unregister(this)
    }

    fun getData() {
        isSelect = true
        // The first selection (or the next one after a dropped answer left the list empty) loads
        // data; later selections only resume the player on the already loaded list.
        if (isFirst) {
            mSceneAdapter.isOnPause = false
            mPresenter.getCloumnForList(mId)
            isFirst = false
        } else {
            mSceneAdapter.onResume()
        }
    }

    /**
     * Pauses playback, and from here on results are dropped until getData runs again.
     */
    fun unSelect() {
        isSelect = false
        mSceneAdapter.onPause()
    }
}
