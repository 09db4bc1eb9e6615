/*
 * Shows the user's liked or collected items in two tabs, one for articles and one for videos. The
 * "type" intent extra selects the mode: comm.type_like and comm.type_collect each set their own
 * title, and any other value keeps the layout's title. initView builds both fragments with mType,
 * wraps them together with mTabTitles in a ViewPagerAdapter, and binds that adapter to the
 * ViewPager and the TabLayout. When the video fragment reports that it has no videos, the title
 * list is cut down to the article entry and pushed to the adapter.
 */
package com.taltero.app.ui.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.taltero.app.R
import com.taltero.app.base.BaseActivity
import com.taltero.app.contract.EmptyContract
import com.taltero.app.net.comm
import com.taltero.app.presenter.EmptyPresenter
import com.taltero.app.ui.fragment.ArticleFragment
import com.taltero.app.ui.fragment.CollectVideoFragment
import com.taltero.app.util.LogUtil
import com.taltero.app.view.ViewPagerAdapter

class CollectActivity : BaseActivity<EmptyPresenter>(),EmptyContract.EmptyView {

    override fun initPresenter() {
        mPresenter = EmptyPresenter()
    }

    private val mTabTitles = arrayListOf("文章", "视频")
    private var mFragments = arrayListOf<Fragment>()
    private var mPagerAdapter: ViewPagerAdapter? = null
    /**
     * Defaults to 0 when the extra is absent; the same value is passed to both fragments.
     */
    private var mType = 0

    override fun getLayoutId(): Int = R.layout.activity_collect

    override fun initView() {
        mType = intent.getIntExtra("type", 0)
        if (mType == comm.type_like) {
            findViewById<TextView>(R.id.bar_title).text = "我的喜欢"
        } else if (mType == comm.type_collect) {
            findViewById<TextView>(R.id.bar_title).text = "我的收藏"
        }
        findViewById<LinearLayout>(R.id.back_btn).setOnClickListener {
            onBackPressed()
        }

        // Clearing first keeps exactly two fragments in the list, even if initView runs again on
        // this instance.
        mFragments.clear()
        mFragments.add(ArticleFragment(mType,null))
        mFragments.add(CollectVideoFragment(mType, object : CollectVideoFragment.OnVideoNullListener {
            // No videos: keep only the article tab title
            override fun onVideoNull() {
                // After this the list holds one title while mFragments still holds two fragments.
                mTabTitles.clear()
                mTabTitles.add("文章")
                try {
                    // The adapter may still be null if the callback fires before it is assigned
                    // below. Any exception from setTitles is logged rather than thrown.
                    mPagerAdapter?.setTitles(mTabTitles)
                }catch (e:Exception){
                    LogUtil.e(e.message.toString())
                }
            }

        }))
        mPagerAdapter = ViewPagerAdapter(supportFragmentManager, mTabTitles, mFragments)
        findViewById<ViewPager>(R.id.pager_collect).adapter = mPagerAdapter
        findViewById<TabLayout>(R.id.tab_collect).setupWithViewPager(findViewById<ViewPager>(R.id.pager_collect))
    }


}
