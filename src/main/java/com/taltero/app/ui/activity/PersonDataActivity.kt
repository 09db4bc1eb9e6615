/*
 * Shows and edits the signed-in user's profile: nickname, avatar, sex, region and bio. initView
 * wires the listeners and asks the presenter for the current data, and personalResult fills the
 * views and records the auth state that decides whether the nickname and avatar may change. Saving
 * starts in uploadData, which either has the presenter check the name first (the save then
 * continues in checkNameResult) or builds the multipart form and saves at once; saveResult closes
 * the screen. Picked images return through onActivityResult, are uploaded, and uploadResult stores
 * the URL that later saves send as imageUrl.
 */
package com.taltero.app.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.OptionsPickerView
import com.bumptech.glide.Glide
import com.taltero.app.R
import com.taltero.app.base.BaseActivity
import com.taltero.app.bean.CheckNameBean
import com.taltero.app.bean.CodeBean
import com.taltero.app.bean.PersonalInfoBean
import com.taltero.app.contract.PersonDataContract
import com.taltero.app.dialog.BottomDialog
import com.taltero.app.net.comm
import com.taltero.app.presenter.PersonDataPresenter
import com.taltero.app.util.FileUtil
import com.taltero.app.util.GlideEngine
import com.taltero.app.util.ToastUtils
import com.taltero.app.view.ClearEditText
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

import kotlinx.android.synthetic.main.activity_person_data.*

import okhttp3.MultipartBody

/*
* 个人资料界面
* */
class PersonDataActivity : BaseActivity<PersonDataPresenter>(), PersonDataContract.PersonDataView {
    /**
     * Nickname to send; set from the server in personalResult and replaced only by non-empty
     * edits, so clearing the field keeps the previous value.
     */
    private var name: String = ""
    private var imageUrl: String = ""
    /**
     * Auth state from personalResult; until that arrives it stays 0 and is compared against
     * comm.auth_un and comm.auth_back to gate avatar clicks and the name check.
     */
    private var mIsAuth = 0
    private val mSexList = listOf("男", "女")
    /**
     * Holds either the picker index or the raw server value from bean.data.sex, and is sent
     * unchanged as the "sex" form part.
     */
    var mSexId = 0

    override fun initPresenter() {
        mPresenter = PersonDataPresenter()
    }

    override fun initView() {
        bar_title.text = "我的资料"
        tv_right.text = "保存"
        tv_right.setTextColor(resources.getColor(R.color.color_ea))
        back_btn.setOnClickListener { onBackPressed() }
        fl_select_sex.setOnClickListener {
            // A new picker is built on each click, and its default is always index 0 whatever
            // mSexId currently holds.
            val pvOptions: OptionsPickerView<String> =
                OptionsPickerView.Builder(this, OptionsPickerView.OnOptionsSelectListener { options1, _, _, _ ->
                    tv_sex.text = mSexList[options1]
                    // For example, picking "女" gives options1 = 1, so the form later sends sex =
                    // "1".
                    mSexId = options1
                }).setDividerColor(Color.BLACK)//设置分割线的颜色
                    .setSubmitText("确定")//确定按钮文字
                    .setCancelText("取消")//取消按钮文字
                    .setSelectOptions(0) //设置选择的默认值
                    .setTextColorCenter(Color.BLACK)//设置选中项文字颜色
                    .setContentTextSize(18)//设置滚轮文字大小
                    .build()

            pvOptions.setPicker(mSexList)
            pvOptions.show()
        }

        // Only non-empty text updates name, so emptying the field never erases a name already
        // held.
        et_nick_name.setOnContentChangeListener(object : ClearEditText.OnContentChangeListener {
            override fun onChange(hasText: Boolean) {
                val nickName = et_nick_name.text.toString()
                if (nickName.isNotEmpty()) {
                    name = nickName
                }
            }
        })
        tv_right.setOnClickListener { uploadData() }

        iv_head.setOnClickListener {
            // Avatar changes are offered only in these two auth states; in any other state the
            // click does nothing.
            if (mIsAuth == comm.auth_un || mIsAuth == comm.auth_back) {
                selectImage(0)
            }
        }
        // The fetch runs after all listeners are attached; its result arrives in personalResult.
        mPresenter.getPersonalInfo()
    }


    override fun getLayoutId() = R.layout.activity_person_data

    override fun personalResult(bean: PersonalInfoBean) {
        name = bean.data.nickName
        imageUrl = bean.data.imageUrl
        mIsAuth = bean.data.isAuth
        mSexId = bean.data.sex
        // The server's name goes into the hint, not the text, so it is sent unchanged unless the
        // user types a new one.
        if (name.isNullOrEmpty() || mIsAuth == comm.auth_un || mIsAuth == comm.auth_back) {
            et_nick_name.visibility = View.VISIBLE
            tv_nick_name.visibility = View.GONE
            iv_nick_right.visibility = View.VISIBLE
            et_nick_name.hint = name
        } else {
            et_nick_name.visibility = View.GONE
            tv_nick_name.visibility = View.VISIBLE
            iv_nick_right.visibility = View.GONE
        }
        // A sex value matching neither constant leaves tv_sex as it was, while mSexId still holds
        // that raw value.
        when (bean.data.sex) {
            comm.sex_man -> {
                tv_sex.text = "男"
            }
            comm.sex_women -> {
                tv_sex.text = "女"
            }
        }

        tv_nick_name.text = bean.data.nickName
        Glide.with(this).load(bean.data.imageUrl).placeholder(R.drawable.poster_horizatal).into(iv_head)
        tv_region.text = bean.data.region
        if (bean.data.profile.isNotEmpty()) {
            et_profile.setText(bean.data.profile)
        }
    }

    override fun saveResult(bean: CodeBean) {
        // Any save response closes the screen; the returned CodeBean is not inspected.
        finish()
    }

    override fun checkNameResult(bean: CheckNameBean) {
        // When bean.data is true the name is accepted, and this form carries nickName along with
        // the other fields.
        if (bean.data) {
            val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("nickName", name)
                .addFormDataPart("imageUrl", imageUrl)
                .addFormDataPart("profile", et_profile.text.toString())
                .addFormDataPart("sex", mSexId.toString())
                .build()
            mPresenter.savePersonalInfo(body)
        } else {
            showToast("该昵称已被他人使用")
        }
    }

    override fun showToast(content: String) {
        ToastUtils.showShort(this, content)
    }

    override fun showException(throwable: Throwable) {
        ToastUtils.showException(this, throwable)
    }

    override fun uploadResult(bean: CodeBean) {
        // The new URL only reaches the profile on the next save, since this just updates imageUrl
        // and the preview.
        imageUrl = bean.data
        Glide.with(this).load(bean.data).placeholder(R.drawable.poster_horizatal).into(iv_head)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every OK result is read as picture-selector output whatever the requestCode, and only
        // the first selected item is used.
        if (resultCode == Activity.RESULT_OK) {
            val selectList: MutableList<LocalMedia> = PictureSelector.obtainMultipleResult(data)
            val media = selectList[0]
            //判断图片地址是否为空
            if (media.androidQToPath.isNullOrEmpty()) {
                if (media.compressPath.isNullOrEmpty()) {
                    mPresenter.uploadImage(media.path)
                } else {

                    mPresenter.uploadImage(media.compressPath)
                }
            } else {
                mPresenter.uploadImage(media.androidQToPath)
            }

        }
    }

    private fun uploadData() {
        // The same states (0 or 3) are the only ones where the nickname is editable and sent. In
        // these states the name must pass checkName before saving, and the save happens later in
        // checkNameResult. Other states save immediately and send nickName only when the field was
        // editable, for an account that has no name yet.
        if (mIsAuth == comm.auth_un || mIsAuth == comm.auth_back) {
            if (name.isEmpty()) {
                showToast("请先填写昵称")
                return
            }
            mPresenter.checkName(name)
        } else {
            val builder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("imageUrl", imageUrl)
                .addFormDataPart("profile", et_profile.text.toString())
                .addFormDataPart("sex", mSexId.toString())
            // In this branch the edit field is visible only when the server returned no name, so
            // an existing name is never resent here.
            if (et_nick_name.visibility == View.VISIBLE && name.isNotEmpty()) builder.addFormDataPart("nickName", name)
            mPresenter.savePersonalInfo(builder.build())
        }
    }

    private fun selectImage(code: Int) {
        // Permissions are requested without waiting for the answer; the dialog opens straight
        // away.
        requestPermission()
        val dialog = BottomDialog(this)
        dialog.setVisibility(true, true, false, false)
        // The dialog's edit and delete buttons are relabelled as camera and album, which is why
        // onEditClick opens the camera and onDeleteClick the gallery.
        dialog.setEditText("拍照")
        dialog.setDeleteText("相册")
        dialog.show(object : BottomDialog.BottomDialogCallBack {
            override fun onCloseClick() {
            }

            override fun onEditClick() {
                // The code passed to selectImage becomes the request code seen in
                // onActivityResult.
                PictureSelector.create(this@PersonDataActivity)
                    .openCamera(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .minimumCompressSize(100)
                    .forResult(code)
            }

            override fun onDeleteClick() {
                // Single image only, compressed as JPEG into FileUtil.getCompressPath(), with
                // files under the 100 minimum compress size left uncompressed.
                PictureSelector.create(this@PersonDataActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_default_style)
                    .maxSelectNum(1)
                    .selectionMode(PictureConfig.SINGLE)
                    .previewImage(true)
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .isCamera(false)
                    .isZoomAnim(true)
                    .imageFormat(".JPEG")
                    .compress(true)
                    .synOrAsy(true)
                    .compressSavePath(FileUtil.getCompressPath())
                    .minimumCompressSize(100)
                    .forResult(code)

            }

            override fun onOpenClick() {
            }
        })
    }

    /**
     * Each check asks for both storage and camera with request code 0, so when both are missing
     * two identical requests are issued back to back.
     */
    private fun requestPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            // 进行权限请求
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ),
                0
            )
        }
        // Reached even after the first request, because requestPermissions returns before the user
        // answers.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            // 进行权限请求
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ),
                0
            )
        }
    }
}
