/*
 * Declares the app's HTTP endpoints for Retrofit, which builds the implementation; each method
 * returns an RxJava Observable emitting the reply converted into the declared bean type. Paths
 * without a leading slash resolve under the base URL's path, while the two that start with "/",
 * getWXToken and uploadImage, resolve from the host root. @Query values become URL parameters, and
 * Retrofit leaves out any whose value is null, so the nullable userId, name, tagName, workName and
 * wordCode are simply omitted when absent. @Path values are URL-encoded into a single path
 * segment.
 */
package com.taltero.app.net

import com.taltero.app.bean.AlbumBean
import com.taltero.app.bean.AlbumDetailBean
import com.taltero.app.bean.ArticleDetailBean
import com.taltero.app.bean.BannerBean
import com.taltero.app.bean.CheckNameBean
import com.taltero.app.bean.CloumnBean
import com.taltero.app.bean.CodeBean
import com.taltero.app.bean.ColumnForListBean
import com.taltero.app.bean.CommentBean
import com.taltero.app.bean.DoyenBean
import com.taltero.app.bean.DoyenWorksBean
import com.taltero.app.bean.DynamicBean
import com.taltero.app.bean.FansBean
import com.taltero.app.bean.FilmVideoBean
import com.taltero.app.bean.FollowBean
import com.taltero.app.bean.GreatOrCollectBean
import com.taltero.app.bean.InteractNumberBean
import com.taltero.app.bean.LevelBean
import com.taltero.app.bean.LibraryBean
import com.taltero.app.bean.LoginBean
import com.taltero.app.bean.MyPlayBean
import com.taltero.app.bean.MyWorksBean
import com.taltero.app.bean.NewsBean
import com.taltero.app.bean.PersonalInfoBean
import com.taltero.app.bean.RecommendBean
import com.taltero.app.bean.ScoreBean
import com.taltero.app.bean.SearchAuthBean
import com.taltero.app.bean.SearchWorkBean
import com.taltero.app.bean.SubjectBean
import com.taltero.app.bean.VideoDetailBean
import com.taltero.app.bean.VideoListBean
import com.taltero.app.bean.VideoMemberBean
import com.taltero.app.bean.WXTokenBean
import com.taltero.app.bean.WorkBean
import com.taltero.app.bean.WxLoginBean

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    /**
     * 登录
     */
    @POST("app/login/login")
    fun login(@Body body: RequestBody): Observable<LoginBean>

    /**
     * 注销
     */
    @POST("app/login/logout")
    fun logout(): Observable<CodeBean>

    /**
     * 获取手机验证码
     */
    @GET("app/login/phoneCode")
    fun sendCode(@Query("userPhone") userPhone: String): Observable<CodeBean>

    /**
     * 获取分类列表
     */
    @GET("app/video/work/subjectList")
    fun getSubjectList(): Observable<SubjectBean>

    /**
     * 获取新闻列表
     */
    @POST("app/video/news/news")
    fun getNews(
        @Query("type") type: Int,
        @Query("userId") userId: Int?,
        @Query("page") page: Int,
        @Query("num") num: Int
    ): Observable<NewsBean>

    /**
     * 获取轮播图
     */
    @GET("app/home/bannerList")
    fun getBanner(@Query("type") type: Int): Observable<BannerBean>


    /**
     * 提交个人认证
     */
    @POST("app/video/user/authWithPerson")
    fun authWithPerson(@Body body: RequestBody): Observable<CodeBean>

    /**
     * 获取认证信息
     */
    @POST("app/video/user/authInfo")
    fun authInfo(): Observable<PersonalInfoBean>

    /**
     * 绑定
     */
    @POST("app/activity/bind")
    fun bind(@Body body: RequestBody): Observable<CodeBean>

    /**
     * 获取达人信息
     */
    @GET("app/video/user/getAuth")
    fun getDoyen(@Query("userId") userId: Int): Observable<DoyenBean>

    /**
     * 获取用户动态
     */
    @GET("app/video/user/dynamic")
    fun getDoyenDynamic(
        @Query("userId") userId: Int?,
        @Query("page") page: Int,
        @Query("num") num: Int
    ): Observable<DynamicBean>

    /**
     * 获取我的动态
     */
    @GET("app/video/user/myDynamic")
    fun getMyDynamic(@Query("page") page: Int, @Query("num") num: Int): Observable<DynamicBean>

    /**
     * 获取用户作品
     */
    @GET("app/home/authVideoList")
    fun getDoyenWorks(
        @Query("page") page: Int,
        @Query("num") num: Int,
        @Query("type") type: Int,
        @Query("userId") userId: Int
    ): Observable<DoyenWorksBean>

    /**
     * 获取用户粉丝
     */
    @GET("app/video/interact/fan")
    fun getFans(@Query("page") page: Int, @Query("num") num: Int): Observable<FansBean>

    /**
     * 获取用户关注
     */
    @GET("app/video/interact/follow")
    fun getFollow(@Query("page") page: Int, @Query("num") num: Int): Observable<FollowBean>

    /**
     * 获取点赞或收藏列表
     */
    @POST("app/video/user/listGreatOrCollect")
    fun getGreatOrCollect(
        @Query("page") page: Int,
        @Query("num") num: Int,
        @Query("type") type: Int
    ): Observable<GreatOrCollectBean>

    /**
     * 获取用户信息
     */
    @POST("app/video/user/personalInfo")
    fun personalInfo(): Observable<PersonalInfoBean>

    /**
     * 上报播放结束
     */
    @GET("app/data/playOver")
    fun playOver(@Query("videoId") videoId: Int, @Query("time") time: Long, @Query("serialId") serialId: String): Observable<CodeBean>

    /**
     * 获取互动数量
     */
    @GET("app/video/interact/number")
    fun getInteractNumber(): Observable<InteractNumberBean>

    /**
     * 增加播放量
     */
    @GET("app/data/addPlay")
    fun addPlay(@Query("videoId") videoId: Int): Observable<CodeBean>

    /**
     * 获取首页数据
     */
    @GET("app/home/homePage")
    fun getRecommend(): Observable<RecommendBean>

    /**
     * 获取视频作品列表
     */
    @GET("app/home/videoList")
    fun getMyWorks(@Query("page") page: Int, @Query("num") num: Int, @Query("type") type: Int): Observable<MyWorksBean>

    /**
     * 获取作品
     */
    @GET("app/video/work/{wordCode}")
    fun getWork(@Path("wordCode") wordCode: String): Observable<WorkBean>

    /**
     * 获取资源列表
     */
    @GET("app/video/work/workList")
    fun getWorkList(
        @Query("name") name: String?, @Query("tagName") tagName: String?, @Query("page") page: Int,
        @Query("num") num: Int
    ): Observable<LibraryBean>

    /**
     * 获取栏目列表
     */
    @GET("app/home/listColumn")
    fun getCloumn(): Observable<CloumnBean>

    /**
     * 获取栏目下的列表
     */
    @GET("app/home/columnForList")
    fun getCloumnForList(@Query("columnId") columnId: Int): Observable<ColumnForListBean>

    /**
     * 获取专辑列表
     */
    @GET("app/video/work/album")
    fun getAlbum(): Observable<AlbumBean>

    /**
     * 获取专辑详情
     */
    @GET("app/video/work/album/{id}")
    fun getAlbumDetail(@Path("id") id: Int): Observable<AlbumDetailBean>

    /**
     * 搜索作品
     */
    @GET("app/home/searchWorks")
    fun searchWorks(@Query("page") page: Int, @Query("num") num: Int, @Query("descrip") descrip: String): Observable<RecommendBean>

    /**
     * 搜索达人
     */
    @GET("app/video/user/searchAuth")
    fun searchAuth(@Query("page") page: Int, @Query("num") num: Int, @Query("authName") authName: String): Observable<SearchAuthBean>

    /**
     * 按作品名搜索
     */
    @GET("app/video/work/workList")
    fun searchWork(@Query("workName") workName: String?, @Query("page") page: Int, @Query("num") num: Int): Observable<SearchWorkBean>

    /**
     * 获取文章详情
     */
    @GET("app/video/news/{id}")
    fun getArticleDetail(@Path("id") id: Int): Observable<ArticleDetailBean>

    /**
     * 获取评论
     */
    @GET("app/video/interact/comment")
    fun getComment(
        @Query("id") id: Int, @Query("page") page: Int,
        @Query("num") num: Int, @Query("type") type: Int
    ): Observable<CommentBean>

    /**
     * 评论
     */
    @POST("app/video/interact/comment")
    fun addComment(@Body body: RequestBody): Observable<CodeBean>

    /**
     * 删除评论
     */
    @PUT("app/video/interact/comment")
    fun deleteComment(@Body body: RequestBody): Observable<CodeBean>

    /**
     * 评论点赞
     */
    @POST("app/video/interact/commentGreat")
    fun commentGreat(@Query("id") id: Int): Observable<CodeBean>

    /**
     * 取消评论点赞
     */
    @PUT("app/video/interact/commentGreat")
    fun cancelCommentGreat(@Query("id") id: Int): Observable<CodeBean>

    /**
     * 点赞
     */
    @POST("app/video/interact/great")
    fun great(@Query("id") id: Int, @Query("type") type: Int): Observable<CodeBean>

    /**
     * 取消点赞
     */
    @PUT("app/video/interact/great")
    fun greatCancel(@Query("id") id: Int, @Query("type") type: Int): Observable<CodeBean>

    /**
     * 收藏
     */
    @POST("app/video/interact/collect")
    fun collect(@Query("id") id: Int, @Query("type") type: Int): Observable<CodeBean>

    /**
     * 取消收藏
     */
    @PUT("app/video/interact/collect")
    fun collectCancel(@Query("id") id: Int, @Query("type") type: Int): Observable<CodeBean>

    /**
     * 获取评分
     */
    @POST("app/video/interact/score")
    fun getScore(@Query("wordCode") wordCode: String): Observable<ScoreBean>

    /**
     * 获取视频详情
     */
    @GET("app/home/videoDetails")
    fun getVideoDetails(@Query("videoId") videoId: Int): Observable<VideoDetailBean>

    /**
     * 获取视频详情列表
     */
    @GET("app/home/detailsList")
    fun getVideoDetailList(@Query("videoId") videoId: Int): Observable<VideoListBean>

    /**
     * 关注
     */
    @POST("app/video/interact/follow")
    fun follow(@Body body: RequestBody): Observable<CodeBean>

    /**
     * 取消关注
     */
    @PUT("app/video/interact/follow")
    fun cancelFollow(@Body body: RequestBody): Observable<CodeBean>

    /**
     * 分享
     */
    @POST("app/video/interact/share")
    fun share(@Query("id") id: Int, @Query("type") type: Int): Observable<CodeBean>

    /**
     * 加入我的播放列表
     */
    @POST("app/video/work/myPlay")
    fun addMyPlay(@Query("wordCode") wordCode: String): Observable<CodeBean>

    /**
     * 移出我的播放列表
     */
    @PUT("app/video/work/myPlay")
    fun removeMyPlay(@Query("wordCode") wordCode: String): Observable<CodeBean>

    /**
     * 我的播放列表
     */
    @POST("app/video/work/myPlayList")
    fun getMyPlayList(@Query("page") page: Int, @Query("num") num: Int): Observable<MyPlayBean>

    /**
     * 微信登录
     */
    @POST("app/wx/wxLogin")
    fun wxLogin(
        @Query("code") code: String, @Query("appId") appid: String, @Query("source") source: String
    ): Observable<WxLoginBean>

    /**
     * 微博登录
     */
    @POST("app/login/wbLogin")
    fun wbLogin(@Query("weiboId") weiboId: String): Observable<LoginBean>

    /**
     * 获取微信access_token
     */
    @GET("/sns/oauth2/access_token")
    fun getWXToken(
        @Query("appid") appid: String, @Query("secret") secret: String, @Query("code") code: String,
        @Query("grant_type") grant_type: String
    ): Observable<WXTokenBean>

    /**
     * 获取新闻视频列表
     */
    @POST("app/video/work/listWorkForVideo")
    fun getNewsVideoList(@Body body: RequestBody): Observable<FilmVideoBean>

    /**
     * 获取新闻文章列表
     */
    @POST("app/video/work/listWordForNews")
    fun getNewsArticleList(@Body body: RequestBody): Observable<NewsBean>

    /**
     * 按类型获取视频列表
     */
    @GET("app/home/detailsListForType")
    fun getVerticalVideo(
        @Query("videoId") videoId: Int, @Query("type") type: Int, @Query("userId") userId: Int?,
        @Query("wordCode") wordCode: String?
    ): Observable<VideoListBean>

    /**
     * 上传图片
     */
    @POST("/upload/uploadPicture")
    fun uploadImage(@Body body: RequestBody): Observable<CodeBean>

    /**
     * 保存个人信息修改
     */
    @PUT("app/video/user/personalInfo")
    fun savePersonInfo(@Body body: RequestBody): Observable<CodeBean>

    /**
     * 获取会员列表
     */
    @GET("app/exchange/isTrue")
    fun getMemberList(@Query("levelId") levelId: Int): Observable<VideoMemberBean>

    /**
     * 兑换会员
     */
    @POST("app/exchange/getMember")
    fun getMember(@Body body: RequestBody): Observable<CodeBean>

    /**
     * 获取我的评论播放列表
     */
    @GET("app/video/interact/myCommentPlay")
    fun getMyCommentPlay(@Query("page") page: Int, @Query("num") num: Int): Observable<DynamicBean>

    /**
     * 获取用户的评论播放列表
     */
    @GET("app/video/interact/commentPlay")
    fun getDoyenCommentPlay(
        @Query("userId") userId: Int?,
        @Query("page") page: Int,
        @Query("num") num: Int
    ): Observable<DynamicBean>

    /**
     * 获得我的级别
     */
    @GET("app/video/user/getMyLevel")
    fun getLevel(): Observable<LevelBean>

    /**
     * 举报
     */
    @POST("app/video/complaint")
    fun report(@Body body: RequestBody): Observable<CodeBean>

    /**
     * 检测用户名
     */
    @GET("app/video/user/checkName")
    fun checkName(@Query("name") name: String): Observable<CheckNameBean>
}
