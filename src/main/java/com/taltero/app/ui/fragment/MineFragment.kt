/*
 * Shows the signed-in user's profile page: avatar, nickname, interaction counts, certification and
 * level state, an image banner and a horizontal list of watched shows. Each time the page is set
 * up, resumed, un-hidden or pulled to refresh, checkToken either sends the user to login or asks
 * MinePresenter for three things. Those answers come back through the MineView callbacks
 * personalResult, getBannerResult and getMyPlayListResult. personalResult stores the certification
 * state that the certification click handler reads later, so that handler acts on the most recent
 * profile.
 */
package com.taltero.app.ui.fragment

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.taltero.app.R
import com.taltero.app.base.BaseFragment
import com.taltero.app.bean.BannerBean
import com.taltero.app.bean.BannerData
import com.taltero.app.bean.MyPlayBean
import com.taltero.app.bean.PersonalInfoBean
import com.taltero.app.contract.MineContract
import com.taltero.app.dialog.CommentDoyenDialog
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import com.taltero.app.presenter.MinePresenter
import com.taltero.app.ui.activity.CertificationCenterActivity
import com.taltero.app.ui.activity.CertificationInfoActivity
import com.taltero.app.ui.activity.CollectActivity
import com.taltero.app.ui.activity.FilmListActivity
import com.taltero.app.ui.activity.FocusFansActivity
import com.taltero.app.ui.activity.LevelActivity
import com.taltero.app.ui.activity.LoginActivity
import com.taltero.app.ui.activity.PersonPageActivity
import com.taltero.app.ui.activity.PlatformWebActivity
import com.taltero.app.ui.activity.SettingActivity
import com.taltero.app.ui.activity.WebPlayActivity
import com.taltero.app.ui.adapter.MineFilmAdapter
import com.taltero.app.util.ScreenUtil
import com.taltero.app.util.SpUtil
import com.taltero.app.util.ToastUtils
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator

import kotlinx.android.synthetic.main.fragment_mine.*
import kotlinx.android.synthetic.main.fragment_mine.view.*

class MineFragment : BaseFragment<MinePresenter>(), MineContract.MineView {

    // Certification state from the last profile result, compared against the comm.auth_*
    // constants. Until a profile arrives it is 0, and if it matches none of the four constants,
    // tapping certification does nothing.
    private var mIsAuth = 0
    private var mRefuseReason = ""
    // Built in code rather than inflated, so it stays null until initView runs; later calls use
    // safe calls on it.
    private var banner_mine: Banner<BannerData, BannerImageAdapter<BannerData>>? = null
    // One adapter instance is kept for the fragment's life; getMyPlayListResult refills its
    // itemList instead of creating a new adapter.
    private val mMineFilmAdapter: MineFilmAdapter by lazy { MineFilmAdapter() }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun initPresenter() {
        mPresenter = MinePresenter()
    }

    // Wires every static click target, sizes the banner, then triggers the first data load through
    // checkToken.
    override fun initView() {
        rv_mine_film.adapter = mMineFilmAdapter
        rv_mine_film.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        banner_mine = Banner(requireContext())
        requireView().card_banner.addView(banner_mine)
        // Non-null here because addView on the line above gives the banner default layout params
        // from card_banner.
        val layoutParams =  banner_mine!!.layoutParams
        layoutParams.width = ScreenUtil.getInstance().getScreenWidth(requireContext()) - ScreenUtil.getInstance().dp2px(requireContext(), 20f)
        // Integer division runs before the multiply, so the height is truncated. For example, a
        // width of 1060 px gives 1060 / 7 = 151, then 151 * 3 = 453 px.
        layoutParams.height = layoutParams.width / 7 * 3
        banner_mine!!.layoutParams = layoutParams

        //喜欢
        fl_like.setOnClickListener {
            val intent = Intent(requireContext(), CollectActivity::class.java)
            intent.putExtra("type", 0)
            requireContext().startActivity(intent)
        }

        //收藏
        fl_collect.setOnClickListener {
            val intent = Intent(requireContext(), CollectActivity::class.java)
            intent.putExtra("type", 1)
            requireContext().startActivity(intent)
        }

        //个人主页
        card_person_page.setOnClickListener {
            requireContext().startActivity(Intent(requireContext(), PersonPageActivity::class.java))
        }

        //设置
        iv_setting.setOnClickListener {
            requireContext().startActivity(Intent(requireContext(), SettingActivity::class.java))
        }

        //我看过的剧
        fl_film.setOnClickListener {
            requireContext().startActivity(Intent(requireContext(), FilmListActivity::class.java))
        }

        //认证
        ll_certification.setOnClickListener {
            // Chooses the screen from the stored certification state. Only a completed
            // certification opens the info screen; the other three states open the certification
            // center and pass the state as "isAuth".
            when (mIsAuth) {
                comm.auth_un -> {
                    val intent = Intent(requireContext(), CertificationCenterActivity::class.java)
                    intent.putExtra("isAuth", comm.auth_un)
                    requireContext().startActivity(intent)
                }
                comm.auth_ed -> requireContext().startActivity(Intent(requireContext(), CertificationInfoActivity::class.java))
                comm.auth_ing -> {
                    val intent = Intent(requireContext(), CertificationCenterActivity::class.java)
                    intent.putExtra("isAuth", comm.auth_ing)
                    requireContext().startActivity(intent)
                }
                comm.auth_back -> {
                    val intent = Intent(requireContext(), CertificationCenterActivity::class.java)
                    intent.putExtra("isAuth", comm.auth_back)
                    requireContext().startActivity(intent)
                }
            }
        }

        //关注
        ll_focus.setOnClickListener {
            val intent = Intent(requireContext(), FocusFansActivity::class.java)
            intent.putExtra("index", 0)
            // Passes the nickname currently shown on screen, which is whatever the last profile
            // result set.
            intent.putExtra("name", requireView().tv_nick.text.toString())
            startActivity(intent)
        }

        //粉丝
        ll_fans.setOnClickListener {
            val intent = Intent(requireContext(), FocusFansActivity::class.java)
            intent.putExtra("index", 1)
            intent.putExtra("name", requireView().tv_nick.text.toString())
            startActivity(intent)
        }

        //勋章墙
        ll_medal.setOnClickListener {
            // Placeholder handler only. When the profile has a medalWall link, personalResult
            // replaces this listener; when it has none, the view is hidden.
            showToast("敬请期待")
        }

        //检查登录
        checkToken()

        refresh_layout.setOnRefreshListener {
            // Ends the refresh indicator after 300 ms no matter whether the requests started by
            // checkToken have finished.
            it.finishRefresh(300)
            checkToken()
        }
    }

    // Fills the profile area from one PersonalInfoBean and stores the user id in SpUtil. The
    // level, exchange-center and medal listeners close over this call's data, so each new result
    // replaces them.
    override fun personalResult(bean: PersonalInfoBean) {
        val data = bean.data
        mIsAuth = data.isAuth
        mRefuseReason = data.refuseReason
        SpUtil.getInstance().editInt("userId", data.userId)

        //头像
        if (data.imageUrl.isNotEmpty())
            Glide.with(requireContext()).load(data.imageUrl).placeholder(R.drawable.poster_horizatal).into(iv_head)
        //昵称
        requireView().tv_nick.text = data.nickName
        //聚剧号
        requireView().tv_video_number.text = "聚剧号：${data.videoNumber}"
        //关注 粉丝 点赞 收藏
        with(data.interact) {
            tv_followed_num.text = followedNum
            tv_fans_num.text = fanNum
            tv_like_num.text = likeNum
            tv_collect_num.text = collectNum
        }
        //认证信息
        when (mIsAuth) {
            comm.auth_un -> {
                tv_certification.text = "去认证 >"
                Glide.with(requireContext()).load(R.drawable.un_certification).into(iv_already_certification)
            }
            comm.auth_ed -> {
                tv_certification.text = "聚剧创作达人"
                Glide.with(requireContext()).load(R.drawable.already_certification).into(iv_already_certification)
            }
            comm.auth_ing -> {
                tv_certification.text = "审核中 >"
                Glide.with(requireContext()).load(R.drawable.un_certification).into(iv_already_certification)
            }
            comm.auth_back -> {
                tv_certification.text = "认证失败 >"
                Glide.with(requireContext()).load(R.drawable.un_certification).into(iv_already_certification)
            }
        }
        // Only the exact strings "1" to "5" get a level icon. Any other value, including an empty
        // one, shows lv0 and the invitation text.
        when (data.levelName) {
            "1" -> {
                tv_level_descrip.text = "聚剧点评达人"
                Glide.with(requireContext()).load(R.mipmap.lv1).into(iv_level)
            }
            "2" -> {
                tv_level_descrip.text = "聚剧点评达人"
                Glide.with(requireContext()).load(R.mipmap.lv2).into(iv_level)
            }
            "3" -> {
                tv_level_descrip.text = "聚剧点评达人"
                Glide.with(requireContext()).load(R.mipmap.lv3).into(iv_level)
            }
            "4" -> {
                tv_level_descrip.text = "聚剧点评达人"
                Glide.with(requireContext()).load(R.mipmap.lv4).into(iv_level)
            }
            "5" -> {
                tv_level_descrip.text = "聚剧点评达人"
                Glide.with(requireContext()).load(R.mipmap.lv5).into(iv_level)
            }
            else -> {
                tv_level_descrip.text = "成为聚剧点评达人>"
                Glide.with(requireContext()).load(R.mipmap.lv0).into(iv_level)
            }
        }

        //点评指南
        ll_level.setOnClickListener {
            // The branch here tests for empty, not for a known level. A levelName such as "6"
            // shows the lv0 icon above but still opens LevelActivity.
            if (data.levelName.isNullOrEmpty()) {
                val guideDialog = CommentDoyenDialog(requireContext(), R.style.dialog_from_bottom)
                guideDialog.show()
                guideDialog.setLevelDescrip(data.levelDescrip)
            } else {
                requireContext().startActivity(Intent(requireContext(), LevelActivity::class.java))
            }

        }

        //兑换中心
        if (data.moneyChanger.isNullOrEmpty()) {
            ll_exchange_center.visibility = View.GONE
        } else {
            ll_exchange_center.visibility = View.VISIBLE
            ll_exchange_center.setOnClickListener {
                val intent = Intent(requireContext(), PlatformWebActivity::class.java)
                intent.putExtra("platformUrl", data.moneyChanger)
                requireContext().startActivity(intent)
            }
        }

        //勋章墙
        if (data.medalWall.isNullOrEmpty()) {
            ll_medal.visibility = View.GONE
        } else {
            ll_medal.visibility = View.VISIBLE
            ll_medal.setOnClickListener {
                val intent = Intent(requireContext(), PlatformWebActivity::class.java)
                intent.putExtra("platformUrl", data.medalWall)
                requireContext().startActivity(intent)
            }
        }

        //更多入口
        if (data.medalWall.isNullOrEmpty() && data.moneyChanger.isNullOrEmpty()) {
            tv_more.visibility = View.GONE
        } else {
            tv_more.visibility = View.VISIBLE
        }

    }

    override fun getBannerResult(bean: BannerBean) {
        // setAdapter returns the banner, which lets the listener, indicator and start calls chain
        // onto it. Each result installs a fresh adapter over bean.data.
        banner_mine?.setAdapter(object : BannerImageAdapter<BannerData>(bean.data) {
            override fun onBindView(holder: BannerImageHolder?, data: BannerData?, position: Int, size: Int) {
                // Fetches each slide image from the item's pic field.
                Glide.with(requireContext()).load(data?.pic).into(holder!!.imageView)
            }
        })?.setOnBannerListener { data, position ->
            val bannerData = bean.data.get(position)
            // Slides with no url are not clickable. With a url, the user is sent to login if no
            // token is stored, using the same flag and extra as checkToken; otherwise the url goes
            // to WebPlayActivity.
            if (!bannerData.url.isNullOrEmpty()) {
                val localToken = SpUtil.getInstance().getString("token")
                if (localToken.isNullOrEmpty()) {
                    NetWork.isStartLogin = true
                    val intent = Intent(requireContext(), LoginActivity::class.java)
                    intent.putExtra("isMine", true)
                    requireContext().startActivity(intent)
                } else {
                    val intent = Intent(context, WebPlayActivity::class.java)
                    intent.putExtra("bannerUrl", bannerData.url)
                    requireContext().startActivity(intent)
                }
            }
        }?.setIndicator(CircleIndicator(requireContext()))?.start()
    }

    // The total is shown as reported by the server and is independent of how many items the list
    // holds.
    override fun getMyPlayListResult(bean: MyPlayBean) {
        tv_play_num.text = bean.data.total.toString()
        // Clears the list and then refills it, so the adapter holds only the latest page of
        // results.
        mMineFilmAdapter.itemList.clear()
        mMineFilmAdapter.itemList.addAll(bean.data.list)
        mMineFilmAdapter.notifyDataSetChanged()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads when the fragment becomes visible again inside its host, for example on a tab
        // switch, since onResume is not called in that case.
        if (!hidden) checkToken()
    }

    override fun onResume() {
        super.onResume()
        checkToken()
    }

    // Reads the stored token. Null or empty sets NetWork.isStartLogin and opens LoginActivity with
    // "isMine"; otherwise it issues the three presenter requests, whose results return through the
    // callbacks above.
    private fun checkToken() {
        val localToken = SpUtil.getInstance().getString("token")
        if (localToken.isNullOrEmpty()) {
            NetWork.isStartLogin = true
            val intent = Intent(requireContext(), LoginActivity::class.java)
            intent.putExtra("isMine", true)
            requireContext().startActivity(intent)
        } else {
            mPresenter.getPersonalInfo()
            mPresenter.getBanner()
            mPresenter.getMyPlayList()
        }
    }

    // Routes presenter messages to a short toast.
    override fun showToast(content: String) {
        ToastUtils.showShort(requireContext(), content)
    }

    // Hands request failures to ToastUtils for display.
    override fun showException(e: Throwable) {
        ToastUtils.showException(requireContext(), e)
    }
}
