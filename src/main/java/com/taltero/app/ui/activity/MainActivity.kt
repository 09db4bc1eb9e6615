/*
 * Hosts three bottom tabs as fragments in one container and keeps a second, activity-level player
 * view for full-screen playback. Tab clicks call chooseFragment, which creates each tab's fragment
 * once and then only shows or hides it. When the home fragment reports a landscape switch, the
 * activity player takes over at the same playback position, and a portrait lock hands playback
 * back. Until the agreement is accepted, each launch shows an agreement dialog; declining it
 * finishes the activity. Back presses shrink a playing video, or otherwise need a second press
 * within 2000 ms to finish.
 */
package com.taltero.app.ui.activity

import android.Manifest
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction

import com.afollestad.materialdialogs.MaterialDialog
import com.aliyun.player.IPlayer
import com.aliyun.player.source.UrlSource
import com.aliyun.vodplayerview.widget.AliyunScreenMode
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView
import com.taltero.app.R
import com.taltero.app.base.BaseActivity
import com.taltero.app.contract.EmptyContract
import com.taltero.app.listener.OnPortraitChangeListener
import com.taltero.app.presenter.EmptyPresenter
import com.taltero.app.ui.fragment.HomeFragment
import com.taltero.app.ui.fragment.LibrariesFragment
import com.taltero.app.ui.fragment.MineFragment
import com.taltero.app.util.FileUtil
import com.taltero.app.util.SpUtil

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity<EmptyPresenter>(), EmptyContract.EmptyView {
    // Set by the first back press while nothing plays and cleared by mHandler 2000 ms later; a
    // second press while it is true finishes the activity.
    private var isExit = false

    override fun initPresenter() {
        mPresenter = EmptyPresenter()
    }
    // These ids also serve as fragment tags through toString, which lets chooseFragment look up
    // fragments it added earlier instead of adding duplicates.
    private val tabIds = listOf(
        R.id.main_rb,
        R.id.library_rb,
        R.id.mine_rb
    )

    override fun getLayoutId() = R.layout.activity_main

    override fun initView() {
        // The agreement dialog only overlays the screen, so the tabs and player below are still
        // set up behind it.
        isFirstRun()
        resetRadioButtonImage(R.drawable.main_rb_select, findViewById(R.id.main_rb))
        resetRadioButtonImage(R.drawable.library_rb_select, findViewById(R.id.library_rb))
        resetRadioButtonImage(R.drawable.mine_rb_select, findViewById(R.id.mine_rb))
        // Shows the home tab at startup; the click listeners below reuse the same path.
        chooseFragment(R.id.main_rb)
        findViewById<RadioButton>(R.id.main_rb).setOnClickListener {
            chooseFragment(R.id.main_rb)
        }
        findViewById<RadioButton>(R.id.library_rb).setOnClickListener {
            chooseFragment(R.id.library_rb)
        }
        findViewById<RadioButton>(R.id.mine_rb).setOnClickListener {
            chooseFragment(R.id.mine_rb)
        }
        requestPermission()
        //是否允许在移动网络环境中播放视频。
        mAliyunVodPlayerView.setAllowGmsDisplay(SpUtil.getInstance().getBoolean("allow_gms_display"))
        //保持屏幕常亮。
        mAliyunVodPlayerView.keepScreenOn = true
        //设置视频播放界面的显示类型
        mAliyunVodPlayerView.setIsDetail(AliyunVodPlayerView.PlayerType.discover)
        //存储缓存
        val cachePath = FileUtil.getCachePath(this, SpUtil.getInstance().getInt(
                "userId").toString())
        //缓存路径，以及最大时长，最大大小
        mAliyunVodPlayerView.setPlayingCache(false, cachePath, 60 * 60, 300)
        //设置播放界面主题。
        mAliyunVodPlayerView.setTheme(AliyunVodPlayerView.Theme.Orange)
        //是否开启循环播放
        mAliyunVodPlayerView.setCirclePlay(true)
        mAliyunVodPlayerView.setAutoPlay(true)

    }

    /**
     * 重设图片
     */
    private fun resetRadioButtonImage(image: Int, radioButton: RadioButton) {
        // setCompoundDrawables draws using these bounds rather than the intrinsic size, so each
        // icon is 60x60 px and shifted 30 px down, placed above the label.
        val drawable = resources.getDrawable(image)
        drawable.setBounds(0, 30, 60, 90)
        radioButton.setCompoundDrawables(null,drawable,null,null)
    }

    /**
     * 选择显示的fragment
     */
    private fun chooseFragment(selectedTabId: Int) {
        // One transaction per call holds the optional add plus every show/hide, and it is
        // committed once at the end.
        val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
        val existingFragment = supportFragmentManager
                .findFragmentByTag(selectedTabId.toString())
        // A tab's fragment is created only the first time that tab is chosen; later calls find it
        // by tag, so its state survives tab switches.
        if (existingFragment == null) {
            when(selectedTabId){
                R.id.main_rb -> ft.add(R.id.main_page_fl, HomeFragment(object : OnPortraitChangeListener{
                    override fun onChanged(type: Int, videoId: String, playerView: AliyunVodPlayerView) {
                        //type为2时切换为横屏全屏播放，竖屏锁定时退回小屏
                        if (type == 2){
                            fl_bottom.visibility = View.GONE
                            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN)
                            mAliyunVodPlayerView.visibility = View.VISIBLE
                            mAliyunVodPlayerView.setLockPortraitMode(object : com.aliyun.vodplayerview.listener.LockPortraitListener{
                                override fun onLockScreenMode(mode: Int) {
                                    // Mode 1 stops and hides the full-screen player, returns the
                                    // fragment's player to small mode at the position the
                                    // full-screen player reached, and forces portrait.
                                    if (mode == 1){
                                        mAliyunVodPlayerView.onStop()
                                        mAliyunVodPlayerView.visibility = View.GONE
                                        playerView.changeScreenMode(AliyunScreenMode.Small,false)
                                        playerView.seekTo(mAliyunVodPlayerView.getmCurrentPosition())
                                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                    }
                                }
                            })
                            mAliyunVodPlayerView.setCoverVisibility(false)
                            val urlSource = UrlSource()
                            // The value passed as videoId is used directly as the playback URI.
                            urlSource.setUri(videoId)
                            mAliyunVodPlayerView.setLocalSource(urlSource)
                            mAliyunVodPlayerView.seekTo(playerView.getmCurrentPosition())
                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                            mAliyunVodPlayerView.changeScreenMode(AliyunScreenMode.Full,false)
                        }else{
                            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                            fl_bottom.visibility = View.VISIBLE
                        }
                    }
                }), selectedTabId.toString())
                R.id.library_rb -> ft.add(R.id.main_page_fl,LibrariesFragment(), selectedTabId.toString())
                R.id.mine_rb -> ft.add(R.id.main_page_fl, MineFragment(), selectedTabId.toString())
            }
        }
        // 隐藏其他tabId对应的Fragment，显示目标Fragment
        for (tabId in tabIds) {
            val fragment = supportFragmentManager.findFragmentByTag(tabId.toString())
            if (tabId == selectedTabId) {
                if (fragment != null) {
                    ft.show(fragment)
                }
            } else {
                if (fragment != null) {
                    ft.hide(fragment)
                }
            }
        }
        ft.commit() // 提交事务
    }

    /**
     * 获取权限
     */
    fun requestPermission(){
        // Both requests below use request code 0.
        var REQUEST_CODE_PERMISSION_CAMERA = 0
        var writePermission = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        var cameraPermission = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
        )
        // A missing write permission triggers a request for both storage and camera together.
        if (writePermission != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(
                    this,//用于申请权限的Activity上下文，用于发起系统权限申请请求；
                    arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    ),//申请的权限，是一个string数组，可以同时申请多个；
                    REQUEST_CODE_PERMISSION_CAMERA//请求码
            )

        }
        // The same two-permission request is issued when camera access is missing, independent of
        // the check above.
        if (cameraPermission != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(
                    this,//用于申请权限的Activity上下文，用于发起系统权限申请请求；
                    arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    ),
                    REQUEST_CODE_PERMISSION_CAMERA//请求码
            )
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops the player only if it is playing at the moment the activity stops.
        if (mAliyunVodPlayerView.isPlaying)
            mAliyunVodPlayerView.onStop()
    }
    override fun onResume() {
        super.onResume()
        if ( mAliyunVodPlayerView!= null) {
            //重新播放
            if (mAliyunVodPlayerView.getPlayerState() == IPlayer.paused) {
                mAliyunVodPlayerView.onResume();
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // 重要接口，页面销毁的时候要销毁播放器资源。
        mAliyunVodPlayerView.onDestroy()
    }

    override fun onBackPressed() {
        // The default back handling is replaced entirely, so the activity finishes only through
        // exit().
        exit()
    }

    private fun exit() {
        //正在播放时先退出全屏
        if (mAliyunVodPlayerView.isPlaying) {
            // While a video plays, back only switches to small mode and never starts the exit
            // countdown.
            mAliyunVodPlayerView.changeScreenMode(AliyunScreenMode.Small,false)
        } else {
            if (!isExit) {
                isExit = true
                Toast.makeText(this, "再按一次后退键退出程序", Toast.LENGTH_SHORT).show()
                // After 2000 ms the empty message reaches mHandler, which clears isExit and ends
                // the window for a second press.
                mHandler.sendEmptyMessageDelayed(0, 2000)
            } else {
                finish()
            }
        }
    }

    // The no-argument Handler binds to the looper of the thread that builds the activity, so
    // handleMessage runs on that thread.
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            isExit = false
        }
    }

    private fun isFirstRun() {
        val sp = SpUtil.getInstance()
        // Defaults to true, so a missing key counts as a first run.
        var isFirstRun = sp.getBoolean("isFirstRun", true)
        if (isFirstRun) {
            val rootView = LayoutInflater.from(this).inflate(R.layout.dialog_agreement, null, false)
            val tv = rootView.findViewById<TextView>(R.id.tv_content)
            val cardCancel = rootView.findViewById<CardView>(R.id.card_cancel)
            val cardAgree = rootView.findViewById<CardView>(R.id.card_agree)
            val builder = SpannableStringBuilder()
            // The text begins with four spaces, and the span offsets below count those characters
            // too.
            builder.append("    " + "欢迎使用聚剧APP，您可以使用聚剧APP发表评论、评分、点赞、收藏等功能。为保护您" +
                    "的个人信息与账户安全，请在使用前仔细阅读" + "《用户隐私政策》、《用户许可协议》" + "条款，同意" +
                    "后开启我们的服务。\n    为方便您的查阅，可在登录APP后“个人中心—右上角设置—隐私政策/用户许可协议”中" +
                    "查看完整版政策内容。")
            // Offsets 65 to 73 are fixed character indexes into the text above, so any change to
            // that text also changes which characters are clickable.
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val rootView = LayoutInflater.from(this@MainActivity).inflate(R.layout.dialog_web, null, false)
                    val tv = rootView.findViewById<TextView>(R.id.tv_content)
                    val flClose = rootView.findViewById<FrameLayout>(R.id.fl_close)
                    // Loads the named asset text into a separate dialog that the close frame
                    // dismisses.
                    tv.text = FileUtil.readAssetsTxt(this@MainActivity, "隐私政策")
                    val dialog = MaterialDialog.Builder(this@MainActivity)
                            .customView(rootView, true)
                            .show()
                    flClose.setOnClickListener {
                        dialog.dismiss()
                    }
                }
            }, 65, 73, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val rootView = LayoutInflater.from(this@MainActivity).inflate(R.layout.dialog_web, null, false)
                    val tv = rootView.findViewById<TextView>(R.id.tv_content)
                    val flClose = rootView.findViewById<FrameLayout>(R.id.fl_close)
                    // Same as the first link, but it reads a different asset and covers offsets 74
                    // to 82.
                    tv.text = FileUtil.readAssetsTxt(this@MainActivity, "用户服务协议")
                    val dialog = MaterialDialog.Builder(this@MainActivity)
                            .customView(rootView, true)
                            .show()
                    flClose.setOnClickListener {
                        dialog.dismiss()
                    }
                }
            }, 74, 82, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // The color span is added only after this assignment, which is why the text is set
            // again below.
            tv.text = builder
            // The range 65 to 82 colours both links and the single character at 73 between them.
            builder.setSpan(ForegroundColorSpan(Color.parseColor("#EA592D")), 65, 82, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // 使TextView可点击
            tv.movementMethod = LinkMovementMethod.getInstance()
            // 重新给TextView设置内容
            tv.text = builder

            // Touching outside cannot dismiss the dialog, so the user has to press one of the two
            // cards.
            val dialog = MaterialDialog.Builder(this@MainActivity)
                    .customView(rootView, false)
                    .canceledOnTouchOutside(false)
                    .show()
            cardCancel.setOnClickListener {
                // Declining does not write the flag, so the dialog appears again on the next
                // launch.
                dialog.dismiss()
                finish()
            }
            cardAgree.setOnClickListener {
                // Only agreeing stores false, which stops the dialog from appearing on later
                // launches.
                sp.editBoolean("isFirstRun", false)
                dialog.dismiss()
            }
        }
    }
}
