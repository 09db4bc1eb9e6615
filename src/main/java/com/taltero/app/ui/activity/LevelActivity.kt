/*
 * Shows the user's level screen. On start it fetches level data and fills a non-looping gallery
 * banner from data.list, then jumps to the user's current level. A row of six radio buttons and
 * six labels acts as tabs: tapping one sets the banner page, and every page change runs initRadio
 * to check the matching radio, highlight its label and scroll the row to it. Users cannot drag the
 * row. initDashView sizes the row's spacer views so this scrolling lines up, and the request's
 * Disposable is kept so onDestroy can cancel it.
 */
package com.taltero.app.ui.activity

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.githang.statusbar.StatusBarCompat
import com.taltero.app.R
import com.taltero.app.base.BaseActivity
import com.taltero.app.contract.EmptyContract
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import com.taltero.app.presenter.EmptyPresenter
import com.taltero.app.ui.adapter.LevelAdapter
import com.taltero.app.util.ScreenUtil
import com.taltero.app.util.ToastUtils
import com.youth.banner.listener.OnPageChangeListener
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_level.*

class LevelActivity : BaseActivity<EmptyPresenter>(), EmptyContract.EmptyView, View.OnClickListener {
    // Holds the getLevel subscription so onDestroy can dispose it and a late reply cannot update
    // views of a finished screen.
    private var mDisposable: Disposable? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_level
    }

    override fun initPresenter() {
        mPresenter = EmptyPresenter()
    }

    override fun initView() {
        tv_title.text = "我的等级"
        img_back.setOnClickListener(this)
        radio_1.setOnClickListener(this)
        radio_2.setOnClickListener(this)
        radio_3.setOnClickListener(this)
        radio_4.setOnClickListener(this)
        radio_5.setOnClickListener(this)
        radio_6.setOnClickListener(this)
        tv_1.setOnClickListener(this)
        tv_2.setOnClickListener(this)
        tv_3.setOnClickListener(this)
        tv_4.setOnClickListener(this)
        tv_5.setOnClickListener(this)
        tv_6.setOnClickListener(this)
        initDashView()
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.color_e6), true)
        getLevel()
    }

    // Radio i and label i both map to banner page i-1. Only the banner is changed here; the row is
    // updated by the page-change listener, which exists only after getLevel has loaded data.
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.img_back -> {
                onBackPressed()
            }
            R.id.radio_1,R.id.tv_1 -> {
                banner_level.currentItem = 0
            }
            R.id.radio_2,R.id.tv_2 -> {
                banner_level.currentItem = 1
            }
            R.id.radio_3,R.id.tv_3 -> {
                banner_level.currentItem = 2
            }
            R.id.radio_4,R.id.tv_4 -> {
                banner_level.currentItem = 3
            }
            R.id.radio_5,R.id.tv_5 -> {
                banner_level.currentItem = 4
            }
            R.id.radio_6,R.id.tv_6 -> {
                banner_level.currentItem = 5
            }
        }
    }

    private fun initDashView() {
        val screenUtil = ScreenUtil.getInstance()
        // itemWidth is half of what remains of the screen width after 160dp. For example, a 1080px
        // screen at density 3 gives (1080-480)/2 = 300px, and the first spacers get 300+210 =
        // 510px.
        val itemWidth : Int = ((screenUtil.getScreenWidth(this) - screenUtil.dp2px(this,160f))) / 2
        val firstItemWidth = itemWidth + screenUtil.dp2px(this,70f)

        // This one LayoutParams object is assigned to three spacers, so view_radio_1, view_radio_7
        // and view_tv_1 all share firstItemWidth.
        var layoutParams : ViewGroup.LayoutParams = view_radio_1.layoutParams
        layoutParams.width = firstItemWidth
        view_radio_1.layoutParams = layoutParams
        view_radio_7.layoutParams = layoutParams
        view_tv_1.layoutParams = layoutParams

        layoutParams = view_tv_7.layoutParams
        // The last label spacer gets 50dp extra rather than the 70dp given to the first spacers.
        layoutParams.width = itemWidth + screenUtil.dp2px(this,50f)
        view_tv_7.layoutParams = layoutParams

        // The middle radio spacers share one params object with width itemWidth; the next block
        // does the same for the middle label spacers.
        layoutParams = view_radio_2.layoutParams
        layoutParams.width = itemWidth
        view_radio_2.layoutParams = layoutParams
        view_radio_3.layoutParams = layoutParams
        view_radio_4.layoutParams = layoutParams
        view_radio_5.layoutParams = layoutParams
        view_radio_6.layoutParams = layoutParams

        layoutParams = view_tv_2.layoutParams
        layoutParams.width = itemWidth
        view_tv_2.layoutParams = layoutParams
        view_tv_3.layoutParams = layoutParams
        view_tv_4.layoutParams = layoutParams
        view_tv_5.layoutParams = layoutParams
        view_tv_6.layoutParams = layoutParams

        // Consume all touches so the level row can only be scrolled by the code
        scroll_level.setOnTouchListener(object :View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return true
            }
        })

    }

    fun initRadio(position: Int){
        val screenUtil = ScreenUtil.getInstance()
        // Subtracting this from a radio's left edge places that radio 10dp left of the screen
        // centre. For example, at 1080px and density 3 this is 540-30 = 510, so a radio at left
        // 1200 scrolls the row to x=690.
        val scrollWidth : Int = (screenUtil.getScreenWidth(this) / 2) - screenUtil.dp2px(this,10f)
        // Positions outside 0–5 change nothing. Each branch checks one radio and sets its label
        // fully opaque, while the other five labels get 0.4 alpha.
        when(position){
            0 -> {
                scroll_level.smoothScrollTo(radio_1.left - scrollWidth,0)
                radio_1.isChecked = true
                tv_1.alpha = 1f
                tv_2.alpha = 0.4f
                tv_3.alpha = 0.4f
                tv_4.alpha = 0.4f
                tv_5.alpha = 0.4f
                tv_6.alpha = 0.4f

            }
            1 -> {
                scroll_level.smoothScrollTo(radio_2.left - scrollWidth,0)
                radio_2.isChecked = true
                tv_1.alpha = 0.4f
                tv_2.alpha = 1f
                tv_3.alpha = 0.4f
                tv_4.alpha = 0.4f
                tv_5.alpha = 0.4f
                tv_6.alpha = 0.4f
            }
            2 -> {
                scroll_level.smoothScrollTo(radio_3.left - scrollWidth,0)
                radio_3.isChecked = true
                tv_1.alpha = 0.4f
                tv_2.alpha = 0.4f
                tv_3.alpha = 1f
                tv_4.alpha = 0.4f
                tv_5.alpha = 0.4f
                tv_6.alpha = 0.4f
            }
            3 -> {
                scroll_level.smoothScrollTo(radio_4.left - scrollWidth,0)
                radio_4.isChecked = true
                tv_1.alpha = 0.4f
                tv_2.alpha = 0.4f
                tv_3.alpha = 0.4f
                tv_4.alpha = 1f
                tv_5.alpha = 0.4f
                tv_6.alpha = 0.4f
            }
            4 -> {
                scroll_level.smoothScrollTo(radio_5.left - scrollWidth,0)
                radio_5.isChecked = true
                tv_1.alpha = 0.4f
                tv_2.alpha = 0.4f
                tv_3.alpha = 0.4f
                tv_4.alpha = 0.4f
                tv_5.alpha = 1f
                tv_6.alpha = 0.4f
            }
            5 -> {
                scroll_level.smoothScrollTo(radio_6.left - scrollWidth,0)
                radio_6.isChecked = true
                tv_1.alpha = 0.4f
                tv_2.alpha = 0.4f
                tv_3.alpha = 0.4f
                tv_4.alpha = 0.4f
                tv_5.alpha = 0.4f
                tv_6.alpha = 1f
            }
        }
    }

    override fun onDestroy() {
        // The pending level request is cancelled here, after the base class has run its own
        // teardown.
        super.onDestroy()
        mDisposable?.dispose()
    }

    private fun getLevel(){
        mDisposable = NetWork.service.getLevel().ioMain().subscribe({
            // Only a reply whose code equals comm.code_ok fills the screen; any other code shows
            // the server's message instead.
            if (it.code == comm.code_ok){
                val data = it.data
                tv_level_explain.text = data.levelExplain
                // The page listener is added in the same chain after the adapter, so the initial
                // currentItem set below also goes through initRadio.
                banner_level.addBannerLifecycleObserver(this).setAdapter(LevelAdapter(data.list,data.levelName), false)
                    .isAutoLoop(false)
                    .setBannerRound(10f)
                    .setBannerGalleryEffect(20, 15, 0.8f)
                    .addOnPageChangeListener(object : OnPageChangeListener{
                        override fun onPageScrolled(
                            position: Int,
                            positionOffset: Float,
                            positionOffsetPixels: Int
                        ) {

                        }

                        // This is the single place where the radio row is synced with the banner,
                        // whether the page changed by swipe or by a tab tap.
                        override fun onPageSelected(position: Int) {
                            initRadio(position)
                        }

                        override fun onPageScrollStateChanged(state: Int) {

                        }

                    })
                // levelName is a 1-based number as text, so a level of "3" selects banner page 2.
                banner_level.currentItem = data.levelName.toInt() - 1
            }else{
                ToastUtils.showShort(this,it.message)
            }
        },{
            // Errors raised in the request stream end up here and are shown as a toast.
            ToastUtils.showException(this,it)
        })
    }
}
