/*
 * Collects the user's identity verification details and submits them as one multipart form. Each
 * of the five image slots uses its index (0 to 4) as the picker request code. That code comes back
 * through onActivityResult, is handed to the presenter's upload, and returns in uploadResult,
 * which stores the returned value in the matching field. checkContent reads those fields together
 * with the four text inputs, so a submission only goes out after all five uploads have come back.
 * A successful submit reaches authResult, which opens the result screen and closes this one.
 */
package com.taltero.app.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.taltero.app.R
import com.taltero.app.base.BaseActivity
import com.taltero.app.bean.CodeBean
import com.taltero.app.bean.PersonalInfoBean
import com.taltero.app.contract.CertificationContract
import com.taltero.app.dialog.BottomDialog
import com.taltero.app.net.comm
import com.taltero.app.presenter.CertificationPresenter
import com.taltero.app.util.FileUtil
import com.taltero.app.util.GlideEngine
import com.taltero.app.util.ToastUtils
import com.taltero.app.view.ClearEditText
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import okhttp3.MultipartBody

class CertificationActivity : BaseActivity<CertificationPresenter>(), CertificationContract.CertificationView {

    override fun getLayoutId(): Int = R.layout.activity_certification


    /**
     * Each image field holds bean.data from a finished upload, which is also what Glide loads as
     * the preview. An empty string means that slot has not been uploaded yet, and checkContent
     * treats it as missing.
     */
    private var mImageHead = "" //用户头像
    private var mImage1 = "" //身份证正面照
    private var mImage2 = "" //身份证反面照
    private var mImage3 = "" //手持身份证正面照
    private var mImage4 = "" //手持身份证反面照

    override fun initPresenter() {
        mPresenter = CertificationPresenter()
    }

    override fun initView() {
        findViewById<TextView>(R.id.bar_title).text = "认证"
        findViewById<LinearLayout>(R.id.back_btn).setOnClickListener {
            onBackPressed()
        }
        // Only the auth_back status fetches existing info for prefill, and a missing extra
        // defaults to auth_un. Prefill sets only the four text fields, so all five images still
        // have to be uploaded again before submitting.
        if (intent.getIntExtra("isAuth", comm.auth_un) == comm.auth_back) {
            mPresenter.getAuthInfo()
        }
        // Asks for storage and camera access as soon as the screen opens; selectImage asks again
        // before every pick.
        requestPermission()
        findViewById<ImageView>(R.id.iv_head).setOnClickListener {
            // The number passed here is the slot index. It is reused as the picker request code,
            // so uploadResult can route the upload back to iv_head and mImageHead.
            selectImage(0)
        }
        findViewById<ImageView>(R.id.iv_card1).setOnClickListener {
            selectImage(1)
        }
        findViewById<ImageView>(R.id.iv_card2).setOnClickListener {
            selectImage(2)
        }
        findViewById<ImageView>(R.id.iv_card3).setOnClickListener {
            selectImage(3)
        }
        findViewById<ImageView>(R.id.iv_card4).setOnClickListener {
            selectImage(4)
        }
        findViewById<FrameLayout>(R.id.fl_submit).setOnClickListener {
            checkContent()
        }
        // Tapping anywhere in the agreement row flips the checkbox, so the whole row acts as its
        // label.
        findViewById<LinearLayout>(R.id.ll_agreement).setOnClickListener {
            val isAgree = findViewById<CheckBox>(R.id.cb_agree).isChecked
            findViewById<CheckBox>(R.id.cb_agree).isChecked = !isAgree
        }
        findViewById<TextView>(R.id.tv_agreement).setOnClickListener {
            // Inflated without a parent so the dialog can host it. Its close button is wired after
            // show() because the listener needs the dialog reference that show() returns.
            val dialogCustomView = LayoutInflater.from(this).inflate(
                R.layout.dialog_web, null, false
            )
            val mTxtContent = dialogCustomView.findViewById<TextView>(R.id.tv_content)
            val mFlClose = dialogCustomView.findViewById<FrameLayout>(R.id.fl_close)
            mTxtContent.text = FileUtil.readAssetsTxt(this, "用户服务协议")
            val dialog = MaterialDialog.Builder(this)
                .customView(dialogCustomView, true)
                .show()
            mFlClose.setOnClickListener {
                dialog.dismiss()
            }
        }
        findViewById<TextView>(R.id.tv_privacy).setOnClickListener {
            val dialogCustomView = LayoutInflater.from(this).inflate(
                R.layout.dialog_web, null, false
            )
            val mTxtContent = dialogCustomView.findViewById<TextView>(R.id.tv_content)
            val mFlClose = dialogCustomView.findViewById<FrameLayout>(R.id.fl_close)
            mTxtContent.text = FileUtil.readAssetsTxt(this, "隐私政策")
            val dialog = MaterialDialog.Builder(this)
                .customView(dialogCustomView, true)
                .show()
            mFlClose.setOnClickListener {
                dialog.dismiss()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK result gets uploaded with its request code. Results from other activities
        // are therefore also sent up, but uploadResult ignores codes outside 0 to 4.
        if (resultCode == RESULT_OK) {
            val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)

            // Takes the first selected item, so the picker must return at least one. Both picker
            // modes here are limited to a single image.
            val media = selectList[0]
            // Upload source preference is androidQToPath, then compressPath, then the raw path.
            // For example, a compressed camera shot with no androidQToPath uploads its compressed
            // file.
            if (media.androidQToPath.isNullOrEmpty()) {
                if (media.compressPath.isNullOrEmpty()) {
                    mPresenter.uploadImage(media.path, requestCode)
                } else {
                    mPresenter.uploadImage(media.compressPath, requestCode)
                }
            } else {
                mPresenter.uploadImage(media.androidQToPath, requestCode)
            }
        }
    }

    override fun uploadResult(bean: CodeBean, requestCode: Int) {
        // requestCode is the slot index from selectImage. Each branch stores the returned value
        // for the submit check and shows it in the matching ImageView; any other code matches no
        // branch and nothing is stored.
        when (requestCode) {
            0 -> {
                mImageHead = bean.data
                Glide.with(this).load(bean.data).placeholder(R.drawable.add_image)
                    .into(findViewById(R.id.iv_head))
            }
            1 -> {
                mImage1 = bean.data
                Glide.with(this).load(bean.data).placeholder(R.drawable.upload)
                    .into(findViewById(R.id.iv_card1))
            }
            2 -> {
                mImage2 = bean.data
                Glide.with(this).load(bean.data).placeholder(R.drawable.upload)
                    .into(findViewById(R.id.iv_card2))
            }
            3 -> {
                mImage3 = bean.data
                Glide.with(this).load(bean.data).placeholder(R.drawable.upload)
                    .into(findViewById(R.id.iv_card3))
            }
            4 -> {
                mImage4 = bean.data
                Glide.with(this).load(bean.data).placeholder(R.drawable.upload)
                    .into(findViewById(R.id.iv_card4))
            }
        }
    }

    override fun showToast(content: String) {
        ToastUtils.showShort(this, content)
    }

    override fun authResult(bean: CodeBean) {
        // Hands the next screen the auth_ing status, then finishes so that going back does not
        // return to the filled-in form.
        val intent = Intent(this, CertificationResultActivity::class.java)
        intent.putExtra("isAuth", comm.auth_ing)
        startActivity(intent)
        finish()
    }

    override fun showException(e: Throwable) {
        ToastUtils.showException(this, e)
    }

    override fun getAuthInfoResult(bean: PersonalInfoBean) {
        val data = bean.data
        findViewById<ClearEditText>(R.id.et_name).setText(data.nickName)
        findViewById<EditText>(R.id.et_profile).setText(data.profile)
        findViewById<ClearEditText>(R.id.et_real_name).setText(data.realName)
        findViewById<ClearEditText>(R.id.et_idcard).setText(data.idCard)
    }

    /**
     * Checks run in a fixed order and stop at the first empty value, showing a single toast. For
     * example, with every field filled except mImage3, the user sees only the handheld-front
     * prompt. Text values are sent exactly as typed, including spaces.
     */
    private fun checkContent() {
        val name = findViewById<ClearEditText>(R.id.et_name).text.toString()
        val profile = findViewById<EditText>(R.id.et_profile).text.toString()
        val realName = findViewById<ClearEditText>(R.id.et_real_name).text.toString()
        val idCard = findViewById<ClearEditText>(R.id.et_idcard).text.toString()

        if (name.isEmpty()) {
            showToast("请填写账号名称")
            return
        }
        if (profile.isEmpty()) {
            showToast("请填写账号简介")
            return
        }
        if (mImageHead.isEmpty()) {
            showToast("请上传用户头像")
            return
        }
        if (realName.isEmpty()) {
            showToast("请填写真实姓名")
            return
        }
        if (idCard.isEmpty()) {
            showToast("请填写身份证号")
            return
        }
        if (mImage1.isEmpty()) {
            showToast("请上传身份证正面照片")
            return
        }
        if (mImage2.isEmpty()) {
            showToast("请上传身份证反面照片")
            return
        }
        if (mImage3.isEmpty()) {
            showToast("请上传手持身份证正面照片")
            return
        }
        if (mImage4.isEmpty()) {
            showToast("请上传手持身份证反面照片")
            return
        }

        // Every part is a plain text form field; the images go as the values returned by the
        // earlier uploads, not as file bytes.
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("authName", name)
            .addFormDataPart("profile", profile)
            .addFormDataPart("imageUrl", mImageHead)
            .addFormDataPart("realName", realName)
            .addFormDataPart("idCard", idCard)
            .addFormDataPart("image1", mImage1)
            .addFormDataPart("image2", mImage2)
            .addFormDataPart("image3", mImage3)
            .addFormDataPart("image4", mImage4)
            .build()
        mPresenter.authWithPerson(requestBody)
    }

    /**
     * 选择图片：拍照或相册
     */
    private fun selectImage(requestCode: Int) {
        requestPermission()
        // The "拍照" button is wired to onEditClick and the "相册" button to onDeleteClick, so the
        // callback names do not match what the buttons do.
        val dialog = BottomDialog(this)
        dialog.setVisibility(true, true, false, false)
        dialog.setEditText("拍照")
        dialog.setDeleteText("相册")
        dialog.show(object : BottomDialog.BottomDialogCallBack {
            // The open and close callbacks do nothing here.
            override fun onOpenClick() {
            }

            override fun onCloseClick() {
            }

            override fun onEditClick() {
                // 单独拍照
                PictureSelector.create(this@CertificationActivity) // 主体
                    .openCamera(PictureMimeType.ofImage()) // 照片 PictureMimeType.ofAll() 全部 .ofVideo 视频 .ofAudio 音频
                    .compress(true) // 是否压缩
                    .loadImageEngine(GlideEngine.createGlideEngine()) // 加载框架
                    .compressSavePath(FileUtil.getCompressPath())
                    .minimumCompressSize(100) //小于xx kb的图片不压缩
                    .cropCompressQuality(50) //裁剪压缩质量
                    .forResult(requestCode) //结果回调 onActivityResult code
            }

            override fun onDeleteClick() {
                // Opens the gallery limited to one image in single mode, compressing with the same
                // save path and size threshold as the camera branch.
                PictureSelector.create(this@CertificationActivity)
                    .openGallery(PictureMimeType.ofImage()) //.ofAll()图片和视频都显示 .ofImage()显示图片 .ofVideo() 视频
                    .theme(R.style.picture_default_style) //选择风格
                    .maxSelectNum(1) //选择数量
                    .selectionMode(PictureConfig.SINGLE)
                    .previewImage(true) //预览图
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .isCamera(false) //是否弹出拍照选项
                    .isZoomAnim(true)
                    .imageFormat(".JPEG") //照片格式
                    .compress(true) //是否启用压缩
                    .synOrAsy(true) //是否开启同步
                    .compressSavePath(FileUtil.getCompressPath())
                    .minimumCompressSize(100) //小于xx kb的图片不压缩
                    .forResult(requestCode)
            }

        })
    }

    private fun requestPermission() {
        val storagePermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val cameraPermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA
        )
        // 没有权限直接获取权限
        if (storagePermission != PackageManager.PERMISSION_GRANTED) { // 存储
            // Either missing permission triggers a request for both together. Both requests use
            // permission request code 0, which is separate from the 0 to 4 picker result codes.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                0
            )
        }
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {  // 相机
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                0
            )
        }
    }

}
