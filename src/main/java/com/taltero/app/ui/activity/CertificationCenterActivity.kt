/*
 * Entry screen for verification. It shows three stacked banner images sized to the screen width
 * and routes a tap on the middle image according to the verification status passed in the "isAuth"
 * extra. Unverified users go to the form, verified users go to the info screen, and pending or
 * returned users go to the result screen with the status forwarded.
 */
package com.taltero.app.ui.activity

import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.taltero.app.R
import com.taltero.app.base.BaseActivity
import com.taltero.app.contract.EmptyContract
import com.taltero.app.net.comm
import com.taltero.app.presenter.EmptyPresenter
import com.taltero.app.util.ScreenUtil

class CertificationCenterActivity : BaseActivity<EmptyPresenter>(), EmptyContract.EmptyView {
    override fun getLayoutId(): Int = R.layout.activity_certification_center

    /**
     * Status read once in initView; a missing extra counts as auth_un.
     */
    private var mIsAuth = 0

    /**
     * No presenter is created; this screen makes no presenter calls.
     */
    override fun initPresenter() {

    }

    override fun initView() {
        findViewById<TextView>(R.id.bar_title).text = "认证中心"
        mIsAuth = intent.getIntExtra("isAuth", comm.auth_un)
        Glide.with(this).load(R.drawable.certification_top).into(findViewById(R.id.iv_top))
        Glide.with(this).load(R.drawable.certification_center).into(findViewById(R.id.iv_center))
        Glide.with(this).load(R.drawable.certification_bottom).into(findViewById(R.id.iv_bottom))
        // A single LayoutParams object, taken from iv_center, is assigned to all three images. Its
        // width change therefore applies to all of them, and any later edit to it would also
        // affect all three.
        val layoutParams = findViewById<ImageView>(R.id.iv_center).layoutParams
        layoutParams.width = ScreenUtil.getInstance().getScreenWidth(this)

        findViewById<ImageView>(R.id.iv_top).layoutParams = layoutParams
        findViewById<ImageView>(R.id.iv_center).layoutParams = layoutParams
        findViewById<ImageView>(R.id.iv_bottom).layoutParams = layoutParams

        findViewById<ImageView>(R.id.iv_center).setOnClickListener {
            // Status values not listed here make the tap do nothing.
            when (mIsAuth) {
                comm.auth_un -> {
                    val intent = Intent(this, CertificationActivity::class.java)
                    // Forwards auth_un, so CertificationActivity skips its prefill fetch, which
                    // only runs for auth_back.
                    intent.putExtra("isAuth", mIsAuth)
                    startActivity(intent)
                }
                comm.auth_ed -> {
                    startActivity(Intent(this, CertificationInfoActivity::class.java))
                }
                comm.auth_ing -> {
                    val intent = Intent(this, CertificationResultActivity::class.java)
                    intent.putExtra("isAuth", mIsAuth)
                    startActivity(intent)
                }
                // A returned submission goes to the result screen just like a pending one; the
                // forwarded status lets that screen tell the two apart.
                comm.auth_back -> {
                    val intent = Intent(this, CertificationResultActivity::class.java)
                    intent.putExtra("isAuth", mIsAuth)
                    startActivity(intent)
                }
            }
        }

        findViewById<LinearLayout>(R.id.back_btn).setOnClickListener {
            onBackPressed()
        }
    }
}
