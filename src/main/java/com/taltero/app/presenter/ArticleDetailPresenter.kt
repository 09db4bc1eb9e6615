/*
 * Drives the article detail screen: loading the article, setting and cancelling great and collect,
 * following and unfollowing, and listing, adding and deleting comments. Each method sends one
 * request through NetWork.service, passes it through ioMain and subscribes with the same split: a
 * bean whose code equals comm.code_ok goes to the matching result callback on mView, any other
 * code shows bean.message as a toast, and an error in the stream goes to showException. Calls run
 * independently of one another, and the only state kept is page and num, which shape comment
 * requests.
 */
package com.taltero.app.presenter

import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.ArticleDetailContract
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import io.reactivex.functions.Consumer
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * MVP：Presenter层
 */
class ArticleDetailPresenter : BasePresenter<ArticleDetailContract.ArticleDetailView>(), ArticleDetailContract.Presenter{

    /**
     * A non-ok code is not treated as an error; it reaches the view only as a toast, and
     * getArticleDetailResult is not called for it.
     */
    override fun getArticleDetail(id: Int) {
        NetWork.service.getArticleDetail(id)
            .ioMain()
            .subscribe(
                Consumer { bean ->
                    if (bean.code == comm.code_ok) {
                        mView.getArticleDetailResult(bean)
                    }else{
                        mView.showToast(bean.message)
                    }
                },
                Consumer {e ->
                    mView.showException(e)
                }
            )
    }

    /**
     * Sends the article id with a fixed 1 as the second argument, the same fixed value that
     * greatCancel, collect and collectCancel pass and that getComment passes last.
     */
    override fun great(id: Int) {
        NetWork.service.great(id,1)
            .ioMain()
            .subscribe(
                Consumer { bean ->
                    if (bean.code == comm.code_ok) {
                        mView.greatResult(bean)
                    }else{
                        mView.showToast(bean.message)
                    }
                },
                Consumer {e ->
                    mView.showException(e)
                }
            )
    }


    /**
     * Mirrors great with the same id and fixed 1, but reports success through greatCancelResult.
     */
    override fun greatCancel(id: Int) {
        NetWork.service.greatCancel(id,1)
            .ioMain()
            .subscribe(
                Consumer { bean ->
                    if (bean.code == comm.code_ok) {
                        mView.greatCancelResult(bean)
                    }else{
                        mView.showToast(bean.message)
                    }
                },
                Consumer {e ->
                    mView.showException(e)
                }
            )
    }


    /**
     * Same shape as great, sending the id and fixed 1 to the collect endpoint and reporting
     * through collectResult.
     */
    override fun collect(id: Int) {
        NetWork.service.collect(id,1)
            .ioMain()
            .subscribe(
                Consumer { bean ->
                    if (bean.code == comm.code_ok) {
                        mView.collectResult(bean)
                    }else{
                        mView.showToast(bean.message)
                    }
                },
                Consumer {e ->
                    mView.showException(e)
                }
            )
    }


    /**
     * Reverses collect with the same arguments and reports through collectCancelResult.
     */
    override fun collectCancel(id: Int) {
        NetWork.service.collectCancel(id,1)
            .ioMain()
            .subscribe(
                Consumer { bean ->
                    if (bean.code == comm.code_ok) {
                        mView.collectCancelResult(bean)
                    }else{
                        mView.showToast(bean.message)
                    }
                },
                Consumer {e ->
                    mView.showException(e)
                }
            )
    }


    /**
     * Unlike the great and collect calls, the id travels as a multipart form field named id rather
     * than as a direct argument, written as decimal text, so id 42 becomes the field value 42.
     */
    override fun follow(id: Int) {
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("id",id.toString())
            .build()

        NetWork.service.follow(requestBody)
            .ioMain()
            .subscribe(
                Consumer { bean ->
                    if (bean.code == comm.code_ok) {
                        mView.followResult(bean)
                    }else{
                        mView.showToast(bean.message)
                    }
                },
                Consumer {e ->
                    mView.showException(e)
                }
            )
    }


    /**
     * Builds the same one-field form as follow; only the endpoint and the success callback differ.
     */
    override fun cancelFollow(id: Int) {
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("id",id.toString())
            .build()

        NetWork.service.cancelFollow(requestBody)
            .ioMain()
            .subscribe(
                Consumer { bean ->
                    if (bean.code == comm.code_ok) {
                        mView.cancelFollowResult(bean)
                    }else{
                        mView.showToast(bean.message)
                    }
                },
                Consumer {e ->
                    mView.showException(e)
                }
            )
    }

    /**
     * Page number sent with each comment request; nothing in this class changes it, so a caller
     * wanting another page sets page before calling getComment, e.g. page = 2 sends page 2 with
     * num 15.
     */
    var page :Int = 1
    /**
     * Fixed count sent as num with every comment request.
     */
    val num : Int = 15
    /**
     * Requests comments for the article id with the current page, num and a fixed 1, and passes
     * the whole response to getCommentResult.
     */
    override fun getComment(id: Int) {
        NetWork.service.getComment(id,page,num,1)
            .ioMain()
            .subscribe(
                Consumer { bean ->
                    if (bean.code == comm.code_ok) {
                        mView.getCommentResult(bean)
                    }else{
                        mView.showToast(bean.message)
                    }
                },
                Consumer {e ->
                    mView.showException(e)
                }
            )
    }

    /**
     * The caller builds the body, so this method adds no fields of its own and only forwards it; a
     * non-ok code shows the message without calling addCommentResult.
     */
    override fun addComment(body: RequestBody) {
        NetWork.service.addComment(body)
            .ioMain()
            .subscribe(
                Consumer { bean ->
                    if (bean.code == comm.code_ok) {
                        mView.addCommentResult(bean)
                    }else{
                        mView.showToast(bean.message)
                    }
                },
                Consumer {e ->
                    mView.showException(e)
                }
            )
    }

    /**
     * Sends id and replyType as two form fields of decimal text, e.g. id 7 and replyType 2 become
     * the fields id=7 and replyType=2.
     */
    override fun deleteComment(id: Int, replyType: Int) {
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("id",id.toString())
            .addFormDataPart("replyType", replyType.toString())
            .build()

        NetWork.service.deleteComment(requestBody)
            .ioMain()
            .subscribe(
                Consumer { bean ->
                    if (bean.code == comm.code_ok) {
                        mView.deleteCommentResult(bean)
                    }else{
                        mView.showToast(bean.message)
                    }
                },
                Consumer {e ->
                    mView.showException(e)
                }
            )
    }

}
