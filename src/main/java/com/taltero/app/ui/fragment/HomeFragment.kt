/*
 * Builds the home screen as a tabbed pager: a fixed recommend page at index 0, then one
 * SceneFragment for each column the column request returns, with titles kept in step in
 * mTabTitles. Selecting a page or hiding this fragment tells the scene pages to load or stop
 * through getData and unSelect. The remembered position lets the right page resume when the
 * fragment is shown again. The listener given to each scene page forwards orientation changes and
 * hides the top bar in landscape.
 */
package com.taltero.app.ui.fragment

import android.content.Intent
import android.content.res.Configuration
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView
import com.taltero.app.R
import com.taltero.app.base.BaseFragment
import com.taltero.app.bean.CloumnBean
import com.taltero.app.bean.CloumnData
import com.taltero.app.contract.EmptyContract
import com.taltero.app.ioMain
import com.taltero.app.listener.OnPortraitChangeListener
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import com.taltero.app.presenter.EmptyPresenter
import com.taltero.app.ui.activity.SearchActivity
import com.taltero.app.util.LogUtil
import com.taltero.app.util.ToastUtils
import com.taltero.app.view.ViewPagerAdapter
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment(
    lockPortraitListener: OnPortraitChangeListener
) : BaseFragment<EmptyPresenter>(),
    EmptyContract.EmptyView {

    // Index 0 always holds the RecommendFragment and every later index a SceneFragment; the casts
    // in onPageSelected and onHiddenChanged rely on this order.
    private var mFragments = ArrayList<Fragment>()
    private var mPagerAdapter: ViewPagerAdapter? = null
    // Last selected page index, used by onHiddenChanged to reload that page when this fragment is
    // shown again; 0 means the recommend page, which gets no call.
    private var mSelectPosition = 0
    // Titles line up with mFragments by index, so the first title belongs to the recommend page
    // and each column adds its name beside its page.
    private val mTabTitles = arrayListOf("推荐")
    private var mColumnRequest: Disposable? = null

    override fun initPresenter() {
        mPresenter = EmptyPresenter()
    }

    override fun initView() {
        // Clears pages and column titles left from an earlier initView; the recommend page is then
        // re-added at index 0 and keeps its title.
        mFragments.clear()
        mTabTitles.subList(1, mTabTitles.size).clear()
        mFragments.add(RecommendFragment())

        fl_search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireContext().startActivity(Intent(requireContext(), SearchActivity::class.java))
            }
        })

        mColumnRequest = NetWork.service.getCloumn().ioMain().subscribe(
            object : Consumer<CloumnBean> {
                override fun accept(bean: CloumnBean) {
                    // On a failed code only the message is shown, and this request gives the pager
                    // no adapter.
                    if (bean.code != comm.code_ok) {
                        showToast(bean.message)
                        return
                    }
                    LogUtil.i("getCloumn success")
                    for (item: CloumnData in bean.data) {
                        mFragments.add(
                            SceneFragment(
                                item.id,
                                listener
                            )
                        )
                        mTabTitles.add(item.columnName)
                    }
                    // The adapter is built after every column is added, so it sees the full page
                    // and title lists.
                    mPagerAdapter = ViewPagerAdapter(
                        childFragmentManager,
                        mTabTitles,
                        mFragments
                    )
                    viewpager_home.adapter = mPagerAdapter
                    tab_layout_home.setupWithViewPager(viewpager_home)
                }
            },
            object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    showToast(e.message)
                }
            }
        )

        viewpager_home.addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    mSelectPosition = position
                    // Index 0 is skipped because the recommend page is not a SceneFragment; for
                    // example, selecting page 2 calls getData on page 2 and unSelect on pages 1, 3
                    // and onward.
                    for (i in 0 until mFragments.size) {
                        if (i != 0) {
                            if (i == position) {
                                (mFragments[i] as SceneFragment).getData()
                            } else {
                                (mFragments[i] as SceneFragment).unSelect()
                            }
                        }
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            }
        )
    }

    /**
     * 小屏监听
     */
    private val listener = object: OnPortraitChangeListener{
        // Created when the fragment is constructed, so it exists before initView passes it to each
        // SceneFragment.
        override fun onChanged(
            type: Int,
            url: String,
            playerView: AliyunVodPlayerView
        ) {
            lockPortraitListener?.onChanged(type,url,playerView)
            if (type == Configuration.ORIENTATION_LANDSCAPE){//全屏
                fl_top.visibility = View.GONE
            }else{
                fl_top.visibility = View.VISIBLE
            }
        }
    }

    private fun showToast(content: String?) {
        // A null message is logged as the text null.
        LogUtil.i(content.toString())
        ToastUtils.showShort(requireContext(), content)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The column answer fills this view, so it is not handled once the view is gone.
        mColumnRequest?.dispose()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            for (i in 0 until mFragments.size) {
                if (i != 0) {
                    (mFragments[i] as SceneFragment).unSelect()
                }
            }
        } else {
            // When shown again, only the remembered scene page reloads; for example,
            // mSelectPosition 2 calls getData on mFragments[2], while position 0 triggers nothing.
            if (mSelectPosition != 0) {
                (mFragments[mSelectPosition] as SceneFragment).getData()
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_home
}
