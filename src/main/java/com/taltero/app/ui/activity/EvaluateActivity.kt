/*
 * Runs the rating and comment form for a work: three star ratings, a recommend or not-recommend
 * choice, and comment text. When the intent's isComment flag is true, it loads an existing score
 * by word code and fills in the form. Sending runs checkComment, which validates each field and
 * posts a multipart form through EvaluatePresenter; on success addCommentResult shows a toast and
 * closes the page. Stars are shown at half the server value: loaded scores are divided by 2 and
 * sent ratings are multiplied by 2.
 */
package com.taltero.app.ui.activity

import com.bumptech.glide.Glide
import com.taltero.app.R
import com.taltero.app.base.BaseActivity
import com.taltero.app.bean.CodeBean
import com.taltero.app.bean.ScoreBean
import com.taltero.app.contract.EvaluateContract
import com.taltero.app.presenter.EvaluatePresenter
import com.taltero.app.util.ToastUtils

import kotlinx.android.synthetic.main.activity_evaluate.*

import okhttp3.MultipartBody

/**
 *  @描述   评论页面
 */
class EvaluateActivity : BaseActivity<EvaluatePresenter>(), EvaluateContract.EvaluateView {

    /**
     * Work id from the intent, sent as the topicId form field; it is 0 when the extra is missing.
     */
    private var mId: Int = 0
    private var mWordCode: String = ""
    /**
     * -1 means no choice yet, and checkComment refuses to send until isRecommend has stored 0 or
     * 1.
     */
    private var mIsRecommend = -1

    override fun initPresenter() {
        mPresenter = EvaluatePresenter()
    }

    override fun initView() {
        val isComment = intent.getBooleanExtra("isComment", false)
        mId = intent.getIntExtra("workId", 0)
        // A missing extra gives an empty word code.
        mWordCode = intent.getStringExtra("wordCode") ?: ""
        iv_close.setOnClickListener { onBackPressed() }
        card_send.setOnClickListener {
            checkComment()
        }

        card_recommend_no.setOnClickListener {
            isRecommend(0)
        }
        card_recommend_yes.setOnClickListener {
            isRecommend(1)
        }

        // Prefill happens only for an existing comment; otherwise the form starts empty.
        if (isComment) mPresenter.getScore(mWordCode)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_evaluate
    }

    override fun addCommentResult(bean: CodeBean) {
        showToast("评论成功")
        onBackPressed()
    }

    override fun getScoreResult(bean: ScoreBean) {
        val score = bean.data
        // Server scores are halved for the star bars, so a makeScore of 8 shows 4 stars.
        rating_make.rating = score.makeScore / 2
        rating_leading.rating = score.leadingScore / 2
        rating_plot.rating = score.plotScore / 2
        // A loaded isRecommend of 0 or 1 also updates the cards; other values are stored but
        // change nothing on screen.
        isRecommend(score.isRecommend)
        if (score.content.length > 0)
            et_comment_content.setText(score.content)
    }

    override fun showToast(content: String) {
        ToastUtils.showShort(this, content)
    }

    override fun showException(e: Throwable) {
        ToastUtils.showException(this, e)
    }

    /**
     * 是否推荐
     */
    private fun isRecommend(type: Int) {
        // The value is stored before the when, so it is kept even when neither branch matches.
        mIsRecommend = type
        when (type) {
            0 -> {
                //不推荐
                card_recommend_no.setCardBackgroundColor(resources.getColor(R.color.color_f3))
                Glide.with(this).load(R.drawable.recommend_no)
                    .into(iv_recommend_no)
                card_recommend_yes.setCardBackgroundColor(resources.getColor(R.color.color_ef9))
                Glide.with(this).load(R.drawable.evaluate_yes)
                    .into(iv_recommend_yes)
            }
            1 -> {
                //推荐
                card_recommend_no.setCardBackgroundColor(resources.getColor(R.color.color_ef9))
                Glide.with(this).load(R.drawable.evaluate_no)
                    .into(iv_recommend_no)
                card_recommend_yes.setCardBackgroundColor(resources.getColor(R.color.color_f3))
                Glide.with(this).load(R.drawable.recommend_yes)
                    .into(iv_recommend_yes)
            }
        }
    }

    private fun checkComment() {
        // The checks run in order, and the first failing one shows its toast and stops the send.
        if (rating_make.rating == 0.0f) {
            showToast("请对制作打分")
            return
        }
        if (rating_leading.rating == 0.0f) {
            showToast("请对主创打分")
            return
        }
        if (rating_plot.rating == 0.0f) {
            showToast("请对剧情打分")
            return
        }
        if (mIsRecommend == -1) {
            showToast("请选择推荐或不推荐")
            return
        }
        if (et_comment_content.text.isNullOrEmpty()) {
            showToast("请填写评论内容")
            return
        }

        val content = et_comment_content.text.toString()
        // replyType "0" and type "2" are fixed. Ratings are doubled and sent as Float strings, so
        // 3.5 stars becomes "7.0".
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("topicId", mId.toString())
            .addFormDataPart("content", content)
            .addFormDataPart("replyType", "0")
            .addFormDataPart("wordCode", mWordCode)
            .addFormDataPart("makeScore", (rating_make.rating * 2).toString())
            .addFormDataPart("leadingScore", (rating_leading.rating * 2).toString())
            .addFormDataPart("plotScore", (rating_plot.rating * 2).toString())
            .addFormDataPart("isRecommend", mIsRecommend.toString()).addFormDataPart("type", "2")
            .build()
        mPresenter.addComment(body)
    }
}
