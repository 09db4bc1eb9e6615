/*
 * Shows a profile page with a header (avatar, nickname, number, profile text, sex icon, fan, like
 * and follow counts) above a tab bar and a pager of four fragments. initView wires the click
 * targets and builds the fragments and adapter once. onResume asks the presenter for the personal
 * info every time the activity comes to the front. The presenter answers through personalResult,
 * which fills the header, passes the auth flag to the video fragment and rebuilds the tab titles
 * with live counts. interactNumberResult refreshes only the three counters.
 */
package com.taltero.app.ui.activity

import android.content.Intent
import android.view.View

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.taltero.app.R
import com.taltero.app.base.BaseActivity
import com.taltero.app.bean.InteractNumberBean
import com.taltero.app.bean.MyWorksBean
import com.taltero.app.bean.PersonalInfoBean
import com.taltero.app.contract.PersonPageContract
import com.taltero.app.net.comm
import com.taltero.app.presenter.PersonPagePresenter
import com.taltero.app.ui.fragment.ArticleFragment
import com.taltero.app.ui.fragment.CommentPlayFragment
import com.taltero.app.ui.fragment.DynamicFragment
import com.taltero.app.ui.fragment.WorkVideoFragment
import com.taltero.app.util.LogUtil
import com.taltero.app.util.ToastUtils
import com.taltero.app.view.ViewPagerAdapter

import kotlinx.android.synthetic.main.activity_person_page.*

class PersonPageActivity : BaseActivity<PersonPagePresenter>(), PersonPageContract.PersonPageView {

    // Created in initView; personalResult reaches it only through a safe call, so it does nothing
    // if the adapter was never set.
    private var mPagerAdapter: ViewPagerAdapter? = null
    private var mFragments: ArrayList<Fragment> = ArrayList()
    // Holds placeholder counts until the first profile result. personalResult clears and refills
    // this same list object, then hands it to setTitles.
    private val mTabTitles = arrayListOf("动态 4", "点评 3", "文章 0")

    override fun initPresenter() {
        mPresenter = PersonPagePresenter()
    }

    // Stays 0 until personalResult copies isAuth from the profile data.
    private var mIsAuth = 0

    override fun initView() {
        card_edit_data.setOnClickListener {
            startActivity(Intent(this, PersonDataActivity::class.java))
        }
        // The fans button passes index 1 and the focus button passes index 0. Both pass the
        // nickname currently on screen, so they send whatever the text view holds if the profile
        // has not loaded yet.
        ll_fans.setOnClickListener {
            val intent = Intent(this, FocusFansActivity::class.java)
            intent.putExtra("index", 1)
            intent.putExtra("name", tv_nick_name.text.toString())
            startActivity(intent)
        }
        ll_focus.setOnClickListener {
            val intent = Intent(this, FocusFansActivity::class.java)
            intent.putExtra("index", 0)
            intent.putExtra("name", tv_nick_name.text.toString())
            startActivity(intent)
        }
        back_img.setOnClickListener { onBackPressed() }

        // Clearing first leaves exactly these four fragments in this order. personalResult casts
        // index 3 to WorkVideoFragment, so that entry must stay last.
        mFragments.clear()
        mFragments.add(DynamicFragment(2, null))
        mFragments.add(CommentPlayFragment(2, null))
        mFragments.add(ArticleFragment(2, null))
        mFragments.add(WorkVideoFragment(2, 0, 0, mIsAuth))

        mPagerAdapter = ViewPagerAdapter(supportFragmentManager, mTabTitles, mFragments)
        pager_person_page.adapter = mPagerAdapter
        tab_person_page.setupWithViewPager(pager_person_page)
        // The doyen tag is hidden here, and nothing in this class shows it again.
        ll_doyen_tag.visibility = View.GONE
    }

    override fun personalResult(bean: PersonalInfoBean) {
        val data = bean.data
        mIsAuth = data.isAuth
        // The video page was built in initView, before the profile loaded, so it gets the state here.
        (mFragments[3] as WorkVideoFragment).mIsAuth = mIsAuth
        Glide.with(this).load(data.imageUrl).placeholder(R.drawable.poster_horizatal)
            .into(iv_head)
        tv_nick_name.text = data.nickName
        tv_video_number.text = "聚剧号：" + data.videoNumber
        tv_profile.text = data.profile
        // Only an exact match with comm.sex_man shows the boy icon; any other value, including an
        // unset one, shows the girl icon.
        if (data.sex == comm.sex_man) {
            iv_sex.visibility = View.VISIBLE
            Glide.with(this).load(R.drawable.boy).into(iv_sex)
        } else {
            iv_sex.visibility = View.VISIBLE
            Glide.with(this).load(R.drawable.girl).into(iv_sex)
        }
        val interact = data.interact
        tv_fans_num.text = interact.fanNum
        tv_great_num.text = interact.greatNum
        tv_followed_num.text = interact.followedNum

        // Rebuilt on every result. The fourth title is added only when videoNum is non-empty and
        // not "0": "5" gives a fourth title ending in " 5", while "0" or "" leaves three titles.
        mTabTitles.clear()
        mTabTitles.add("动态 " + interact.dynamicNum)
        mTabTitles.add("点评 " + interact.commentPlayNum)
        mTabTitles.add("文章 " + interact.newsNum)
        if (interact.videoNum.isNotEmpty() && interact.videoNum != "0") {
            mTabTitles.add("视频 " + interact.videoNum)
        }
        // Any exception from setTitles is only logged, so the header values set above stay in
        // place.
        try {
            mPagerAdapter?.setTitles(mTabTitles)
        } catch (e: Exception) {
            LogUtil.e(e.message.toString())
        }
    }

    override fun myWorksResult(bean: MyWorksBean) {
    }

    // Updates the three counters only; the tab titles keep the counts from the last profile
    // result.
    override fun interactNumberResult(bean: InteractNumberBean) {
        val data = bean.data
        tv_fans_num.text = data.fanNum
        tv_great_num.text = data.greatNum
        tv_followed_num.text = data.followedNum
    }

    override fun showToast(content: String) {
        ToastUtils.showShort(this, content)
    }

    override fun showException(e: Throwable) {
        ToastUtils.showException(this, e)
    }

    // Refetching on every resume reloads the page after returning from PersonDataActivity or
    // FocusFansActivity.
    override fun onResume() {
        super.onResume()
        mPresenter.getPersonalInfo()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_person_page
    }
}
