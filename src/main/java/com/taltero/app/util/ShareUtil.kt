/*
 * Sends content through the WeChat Open SDK: mini-program cards, images and web-page links, plus
 * an auth request for login, and separately saves a bitmap as a JPEG into the device gallery. Each
 * share function creates an API handle from App.appId, stops with a toast when the app is not
 * installed, wraps a WXMediaMessage in a SendMessageToWX.Req and sends it. The mini-program and
 * web-page shares fill the thumbnail and send on a new thread, so they return before the request
 * goes out. getThumb turns a bitmap into the JPEG bytes used as that thumbnail.
 */
package com.taltero.app.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import com.bumptech.glide.Glide
import com.taltero.app.App
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class ShareUtil {
    companion object {
        /**
         * 微信小程序
         *  context 当前Activity/Application 的 Context
         * title 小程序消息title
         * imageUrl 小程序消息icon地址，不能为空
         * userId 推广人
         * ticket_id 剧目id
         */
        fun shareMini(context: Context, title: String, imageUrl: String, userId: Int, ticket_id: Int?) {
            val msgApi = WXAPIFactory.createWXAPI(context, App.appId)
            if (!msgApi.isWXAppInstalled) {
                ToastUtils.showShort(context, "您还没有安装微信")
                return
            }
            //初始化一个 WXMiniProgramObject，填充相应的属性
            val miniProgramObj = WXMiniProgramObject()

            miniProgramObj.webpageUrl = "http://www.qq.com" // 兼容低版本的网页链接
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
            miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID"     // 小程序原始id
            // The page path carries the ticket and the sharing user; a null ticket_id is written
            // into the query as the text "null" by the string template.
            miniProgramObj.path = "/pages/videoDetail/videoDetail?ticket_id=$ticket_id&from_user_id=$userId" //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
            //小程序消息对象
            val msg = WXMediaMessage(miniProgramObj)
            msg.title = title    // 小程序消息title
            val req = SendMessageToWX.Req()
            // The transaction string is echoed back in the SDK's response, letting the result
            // handler tell share types apart.
            req.transaction = "webpage"
            req.message = msg
            req.scene = SendMessageToWX.Req.WXSceneSession  // 目前只支持会话
            // thumbData is filled from FormatTools.getFileStream and the request sent on this new
            // thread, so shareMini returns before either happens.
            Thread {
                msg.thumbData = FormatTools.getFileStream(imageUrl)
                LogUtil.i("thumbData: " + msg.thumbData.size)
                msgApi.sendReq(req)
            }.start()
        }
        /**
         * @param context   当前Activity/Application 的 Context
         * @param bitmap  分享的Bitmap 对象
         */
        fun shareImage(context: Context, bitmap: Bitmap?, scene: Int) {
            val msgApi = WXAPIFactory.createWXAPI(context, App.appId)
            if (!msgApi.isWXAppInstalled) {
                ToastUtils.showShort(context, "您还没有安装微信")
                return
            }
            val imgObj = WXImageObject(bitmap)
            //创建对象并为业务赋值
            val msg = WXMediaMessage()
            msg.mediaObject = imgObj
            // The bitmap is recycled once imgObj has been built from it, so the caller must not
            // use that bitmap after this call.
            bitmap?.recycle()
            val req = SendMessageToWX.Req()
            req.transaction = "img"
            req.message = msg
            // scene is passed through unchanged, for example WXSceneSession for a chat or
            // WXSceneTimeline for the feed.
            req.scene = scene
            msgApi.sendReq(req)

        }
        fun saveBitmap(context: Context,bitmap:Bitmap?, bitName:String) {
            // Two specific Build.BRAND values save into DCIM/Camera and every other brand into
            // DCIM; equals is case-sensitive, so a brand reported as "XIAOMI" goes to DCIM.
            val fileName: String? = if (Build.BRAND.equals("xiaomi")){
                Environment.getExternalStorageDirectory().path.toString() + "/DCIM/Camera/" + bitName
            }else if(Build.BRAND.equals("Huawei")) {
                Environment.getExternalStorageDirectory().path.toString() + "/DCIM/Camera/" + bitName
            }else{
                Environment.getExternalStorageDirectory().path.toString() + "/DCIM/" + bitName
            }
            val file = File(fileName)
            // A file of the same name is removed first so the new image replaces it.
            if (file.exists()) {
                file.delete()
            }
            try {
                val out: FileOutputStream = FileOutputStream(file)
                // bitmap must be non-null here; a null throws NullPointerException, which neither
                // catch below handles. JPEG quality is 90.
                if (bitmap!!.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    out.flush()
                    out.close()
                    // Besides the file on disk, the image is registered with MediaStore with
                    // bitName as its title.
                    MediaStore.Images.Media.insertImage(context.contentResolver, file.getAbsolutePath(),
                        bitName, null);

                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                return
            } catch (e: IOException) {
                e.printStackTrace()
                return
            }
            // A failed write returns above, so the scan broadcast and the success toast follow a
            // written file.
            context.sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + fileName)))
            ToastUtils.showShort(context, "海报已保存到相册")
        }

        /**
         * @param context  当前Activity/Application 的 Context
         * @param webUrl   要分享的网页Url
         * @param title 分享的标题
         * @param scene 要分享的场景， @see #WXSceneSession 或者 @see #WXSceneTimeline
         * @WXSceneSession  //会话
         * @WXSceneTimeline   //朋友圈
         * @WXSceneFavorite   //收藏
         */
        fun shareH5(context: Context, webUrl: String, title: String, imageUrl: String, scene: Int) {
            val msgApi = WXAPIFactory.createWXAPI(context, App.appId)

            if (!msgApi.isWXAppInstalled) {
                ToastUtils.showShort(context, "您还没有安装微信")
                return
            }

            //初始化一个 WXWebPageObject 对象
            val webpage = WXWebpageObject()
            // 填写网页的 Url
            webpage.webpageUrl = webUrl

            // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
            val msg = WXMediaMessage(webpage)
            msg.title = title
            // The description is a fixed text, the same for every web-page share.
            msg.description = "剧集欢乐社区"

            val req = SendMessageToWX.Req()
            req.transaction = "webpage"
            req.message = msg
            req.scene = scene
            // Glide's blocking get() must not run on the main thread, so the 500x500
            // center-cropped bitmap is loaded and the request sent here.
            Thread {
                // 在子线程中同步加载缩略图; one that fails to load leaves the thumbnail empty
                val bitmap = try { Glide.with(context)
                        .asBitmap()
                        .load(imageUrl)
                        .centerCrop()
                        .into(500,500).get() } catch (e: Exception) { null }
                msg.thumbData = ShareUtil.getThumb(bitmap)
                LogUtil.i("thumbData: " + msg.thumbData.size)
                msgApi.sendReq(req)
            }.start()
        }


        /**
         * Quality 20 keeps the thumbnail bytes small; a null bitmap writes nothing, so the result
         * is an empty array rather than null.
         */
        internal fun getThumb(bitmap: Bitmap?): ByteArray {
            val output = ByteArrayOutputStream()
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 20, output)
            return output.toByteArray()
        }


        // 微信登陆
        fun loginWeixin(context: Context) {
            val weixinApi = WXAPIFactory.createWXAPI(context, App.appId)
            if (!weixinApi.isWXAppInstalled) {
                // The toast uses the application context from App, not the context passed in.
                Toast.makeText(App.context.applicationContext, "您还未安装微信客户端！", Toast.LENGTH_SHORT).show()
                return
            }
            val req = SendAuth.Req()
            // snsapi_userinfo asks the user to authorize access to their profile; state is
            // returned unchanged in the auth response so the callback can match it to this
            // request.
            req.scope = "snsapi_userinfo"
            req.state = "app_wechat"
            weixinApi.sendReq(req)
        }
    }
}
