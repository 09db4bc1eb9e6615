/*
 * Shows two tabs, followed users and fans, whose titles carry counts from the presenter. initView
 * reads the title and starting tab from the intent and asks for the counts. The first count result
 * builds both fragments, the pager and the tabs, and both fragments receive this activity's
 * presenter. Later refreshes only rewrite the two tab texts.
 */
package com.taltero.app.ui.activity

import androidx.fragment.app.Fragment

import com.taltero.app.R
import com.taltero.app.base.BaseActivity
import com.taltero.app.bean.InteractNumberBean
import com.taltero.app.contract.FocusFansContract
import com.taltero.app.net.comm
import com.taltero.app.presenter.FocusFansPresenter
import com.taltero.app.ui.fragment.FansFragment
import com.taltero.app.util.ToastUtils
import com.taltero.app.view.ViewPagerAdapter
import kotlinx.android.synthetic.main.activity_focus_fans.*

/**
 * 关注/粉丝
 */
class FocusFansActivity : BaseActivity<FocusFansPresenter>(), FocusFansContract.FocusFansView {

    // viewpager适配器
    private var mPagerAdapter: ViewPagerAdapter? = null
    // fragment集合
    private var mFragments: ArrayList<Fragment> = arrayListOf()
    // 标题
    private val mTabTitles = arrayListOf("关注", "粉丝")
    // 默认调转下标
    private var index = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_focus_fans
    }

    override fun initPresenter() {
        mPresenter = FocusFansPresenter()
    }

    override fun initView() {
        val name = intent.getStringExtra("name")
        bar_title.text = name
        back_btn.setOnClickListener {
            onBackPressed()
        }

        // 0 selects the followed tab and 1 the fans tab; the value is applied only once the pager
        // exists, in getNumberResult.
        index = intent.getIntExtra("index", 0)

        mPresenter.getInteractNumber()
    }

    /**
     * 获取人数成功
     */
    override fun getNumberResult(bean: InteractNumberBean) {
        // The placeholder titles are replaced with counted ones, e.g. followedNum 12 gives the tab
        // text "关注 12".
        mTabTitles.clear()
        mTabTitles.add("关注 ${bean.data.followedNum}")
        mTabTitles.add("粉丝 ${bean.data.fanNum}")

        mFragments.clear()
        mFragments.add(FansFragment(comm.type_focus, mPresenter))
        mFragments.add(FansFragment(comm.type_fans, mPresenter))
        mPagerAdapter = ViewPagerAdapter(
            supportFragmentManager,
            mTabTitles,
            mFragments
        )

        pager_fans.adapter = mPagerAdapter

        // Tabs are linked after the adapter is set so they take its titles, and only then is the
        // starting page selected.
        tab_fans.setupWithViewPager(pager_fans)
        pager_fans.currentItem = index
    }

    /**
     * 刷新人数成功
     */
    override fun refreshNumberResult(bean: InteractNumberBean) {
        // The safe calls make this a no-op if it runs before the tabs exist.
        tab_fans.getTabAt(0)?.text = "关注 ${bean.data.followedNum}"
        tab_fans.getTabAt(1)?.text = "粉丝 ${bean.data.fanNum}"
    }

    override fun showToast(content: String) {
        ToastUtils.showShort(this, content)
    }

    override fun showException(e: Throwable) {
        ToastUtils.showException(this, e)
    }

}
