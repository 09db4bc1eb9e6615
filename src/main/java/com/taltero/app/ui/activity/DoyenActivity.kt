/*
 * Shows one user's profile page. initView reads the viewed user id from the intent, asks
 * DoyenPresenter for that user and builds a ViewPager of content fragments, each given the same
 * user id, with a TabLayout bound to it. When getDoyenResult arrives it fills the header views,
 * the follow button, the level and certification icons, and rebuilds the tab titles from the
 * counts in the response. Taps on the follow card call follow or cancelFollow on the presenter,
 * and followResult or cancelFollowResult then update mIsFollow and the button's look, so mIsFollow
 * decides which call the next tap makes.
 */
package com.taltero.app.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.taltero.app.R
import com.taltero.app.base.BaseActivity
import com.taltero.app.bean.CodeBean
import com.taltero.app.bean.DoyenBean
import com.taltero.app.bean.DoyenWorksBean
import com.taltero.app.contract.DoyenContract
import com.taltero.app.net.comm
import com.taltero.app.presenter.DoyenPresenter
import com.taltero.app.ui.fragment.ArticleFragment
import com.taltero.app.ui.fragment.CommentPlayFragment
import com.taltero.app.ui.fragment.DynamicFragment
import com.taltero.app.ui.fragment.WorkVideoFragment
import com.taltero.app.util.LogUtil
import com.taltero.app.util.SpUtil
import com.taltero.app.util.ToastUtils
import com.taltero.app.view.ViewPagerAdapter

import de.hdodenhof.circleimageview.CircleImageView

/**
 *  @describe   达人主页
 */
class DoyenActivity : BaseActivity<DoyenPresenter>(), DoyenContract.DoyenView {

    /**
     * Titles shown before the profile loads; getDoyenResult clears and refills this same list with
     * server counts and hands it to the adapter.
     */
    private val mTabTitles = arrayListOf<String>(
        "动态 4",
        "点评 3",
        "文章"
    )
    private var mFragments = ArrayList<Fragment>()

    /**
     * Id of the user whose page is shown, taken from the intent; it is 0 when the extra is
     * missing.
     */
    private var mUserId: Int = 0
    /**
     * Follow state set from the profile response and the follow callbacks; a tap on the follow
     * card sends follow when false and cancelFollow when true.
     */
    private var mIsFollow: Boolean = false
    private var mIsAuth = 0
    /**
     * Held so getDoyenResult can push new titles to the adapter that initView created.
     */
    private var mPagerAdapter : ViewPagerAdapter? = null
    override fun initPresenter() {
        mPresenter = DoyenPresenter()
    }

    override fun initView() {
        findViewById<LinearLayout>(R.id.ll_doyen_tag).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.back_img).setOnClickListener { onBackPressed() }
        findViewById<CardView>(R.id.card_edit_data).visibility = View.GONE
        // The follow card shows only on other users' pages: a stored id of 12 with an intent id of
        // 12 hides it, and an intent id of 15 shows it.
        val userId = SpUtil.getInstance().getInt("userId")
        mUserId = intent.getIntExtra("userId", 0)
        if (mUserId != userId) {
            findViewById<CardView>(R.id.card_focus).visibility = View.VISIBLE
        }else{
            findViewById<CardView>(R.id.card_focus).visibility = View.GONE
        }
        // Only the video fragment receives this id; it is 0 when the extra is absent.
        var videoId = intent.getIntExtra("videoId", 0);//作品的ID
        // The request goes out before the pager is built; its data comes back later through
        // getDoyenResult or showException.
        mPresenter.getDoyen(mUserId)
        findViewById<CardView>(R.id.card_focus).setOnClickListener {
            //关注或取消
            if (mIsFollow){
                mPresenter.cancelFollow(mUserId)
            }else{
                mPresenter.follow(mUserId)
            }

        }
        // Clearing first keeps the list from holding extra fragments if initView runs again on
        // this instance.
        mFragments.clear()
        mFragments.add(DynamicFragment(3,mUserId))
        mFragments.add(CommentPlayFragment(3,mUserId))
        mFragments.add(ArticleFragment(3,mUserId))
        mFragments.add(WorkVideoFragment(3,mUserId,videoId,1))
        // The adapter gets the same mTabTitles list that getDoyenResult later rewrites.
        mPagerAdapter = ViewPagerAdapter(supportFragmentManager, mTabTitles, mFragments)
        findViewById<ViewPager>(R.id.pager_person_page).adapter = mPagerAdapter
        // setupWithViewPager creates the tabs from the adapter's page titles.
        findViewById<TabLayout>(R.id.tab_person_page).setupWithViewPager(findViewById<ViewPager>(R.id.pager_person_page))

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_person_page
    }

    override fun showToast(content: String) {
        ToastUtils.showShort(this, content)
    }

    override fun getDoyenResult(bean: DoyenBean) {
        val user  = bean.data

        // The placeholder shows until the avatar loads.
        Glide.with(this).load(user.imageUrl).placeholder(R.drawable.poster_horizatal).into(findViewById<CircleImageView>(R.id.iv_head))
        findViewById<TextView>(R.id.tv_nick_name).setText(user.nickName)
        findViewById<TextView>(R.id.tv_video_number).setText("聚剧号："+user.videoNumber)
        findViewById<TextView>(R.id.tv_profile).setText(user.profile)


        //0-男,1-女
        findViewById<ImageView>(R.id.iv_sex).visibility = View.VISIBLE
        // Any sex value other than comm.sex_man, including unknown ones, shows the girl icon.
        if (user.sex == comm.sex_man){
            Glide.with(this).load(R.drawable.boy).into(findViewById<ImageView>(R.id.iv_sex))
        }else{
            Glide.with(this).load(R.drawable.girl).into(findViewById<ImageView>(R.id.iv_sex))
        }
        // The flag is stored before the button is drawn, so the next tap sends the call that
        // matches what the server reported.
        mIsFollow = user.follow
        if (user.follow){
            findViewById<TextView>(R.id.tv_focus).setText("已关注")
            findViewById<CardView>(R.id.card_focus).setCardBackgroundColor(resources.getColor(R.color.color_aa))
        }else{
            findViewById<TextView>(R.id.tv_focus).setText("+ 关注")
            findViewById<CardView>(R.id.card_focus).setCardBackgroundColor(resources.getColor(R.color.color_ea))
        }

        // The counts are passed straight to setText.
        val interact = user.interact
        findViewById<TextView>(R.id.tv_great_num).setText(interact.greatNum)
        findViewById<TextView>(R.id.tv_followed_num).setText(interact.followedNum)
        findViewById<TextView>(R.id.tv_fans_num).setText(interact.fanNum)

        // Titles are rebuilt in the same order as the fragments. The video tab title is added only
        // when videoNum is non-empty and not "0": "0" gives three titles, and "7" gives four,
        // ending with "视频 7".
        mTabTitles.clear()
        mTabTitles.add("动态 " + interact.dynamicNum)
        mTabTitles.add("点评 " + interact.commentPlayNum)
        mTabTitles.add("文章 " + interact.newsNum)

        if (interact.videoNum.length > 0 && interact.videoNum != "0")
            mTabTitles.add("视频 " + interact.videoNum)

        // If setTitles throws, the message is only logged and the page keeps the titles it had.
        try {
            mPagerAdapter?.setTitles(mTabTitles)
        }catch (ex : Exception){
            LogUtil.e(ex.message.toString())
        }
        //等级
        // Levels "1" to "5" show their icon; anything else hides the row but keeps its space with
        // INVISIBLE.
        when (user.levelName) {
            "1" -> {
                findViewById<LinearLayout>(R.id.ll_level).visibility = View.VISIBLE
                Glide.with(this).load(R.mipmap.lv1).into(findViewById<ImageView>(R.id.iv_level))
            }
            "2" -> {
                findViewById<LinearLayout>(R.id.ll_level).visibility = View.VISIBLE
                Glide.with(this).load(R.mipmap.lv2).into(findViewById<ImageView>(R.id.iv_level))
            }
            "3" -> {
                findViewById<LinearLayout>(R.id.ll_level).visibility = View.VISIBLE
                Glide.with(this).load(R.mipmap.lv3).into(findViewById<ImageView>(R.id.iv_level))
            }
            "4" -> {
                findViewById<LinearLayout>(R.id.ll_level).visibility = View.VISIBLE
                Glide.with(this).load(R.mipmap.lv4).into(findViewById<ImageView>(R.id.iv_level))
            }
            "5" -> {
                findViewById<LinearLayout>(R.id.ll_level).visibility = View.VISIBLE
                Glide.with(this).load(R.mipmap.lv5).into(findViewById<ImageView>(R.id.iv_level))
            }
            else -> {
                findViewById<LinearLayout>(R.id.ll_level).visibility = View.INVISIBLE
                Glide.with(this).load(R.mipmap.lv0).into(findViewById<ImageView>(R.id.iv_level))
            }
        }
        // Only comm.auth_ed shows the certified icon; every other value shows the uncertified one.
        if (user.isAuth == comm.auth_ed) {
            Glide.with(this).load(R.drawable.already_certification).into(findViewById<ImageView>(R.id.iv_already_certification))
        }else{
            Glide.with(this).load(R.drawable.un_certification).into(findViewById<ImageView>(R.id.iv_already_certification))
        }
    }

    override fun getDoyenWorksResult(bean: DoyenWorksBean) {

    }

    /**
     * The response body is not read; any call to this callback marks the user as followed.
     */
    override fun followResult(bean: CodeBean) {
        mIsFollow = true
        findViewById<TextView>(R.id.tv_focus).setText("已关注")
        findViewById<CardView>(R.id.card_focus).setCardBackgroundColor(resources.getColor(R.color.color_aa))
    }

    /**
     * Mirrors followResult: the state goes back to not followed and the card gets the un-followed
     * text and colour.
     */
    override fun cancelFollowResult(bean: CodeBean) {
        mIsFollow = false
        findViewById<TextView>(R.id.tv_focus).setText("+ 关注")
        findViewById<CardView>(R.id.card_focus).setCardBackgroundColor(resources.getColor(R.color.color_ea))
    }

    override fun showException(e: Throwable) {
        ToastUtils.showException(this,e)
    }
}
