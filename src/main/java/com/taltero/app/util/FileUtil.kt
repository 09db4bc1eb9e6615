/*
 * Static helpers for local files: opening a document in another app through a FileProvider URI,
 * cutting a base name out of a path, picking directories for compressed images and cache files,
 * and reading a text asset into a string. The functions share no state and call none of each
 * other, so any of them can be used alone and in any order.
 */
package com.taltero.app.util

import android.content.Context
import android.content.Intent
import android.os.Environment
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException

class FileUtil {
    companion object {
        // 选择文件预览
        fun getWordFileIntent(context: Context, path: String?): Intent {
            val intent = Intent("android.intent.action.VIEW")
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // NEW_TASK lets this intent be started from a non-Activity context such as the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The viewer app can read the content URI only through this temporary grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The authority is the package name plus ".provider", which has to match a
            // FileProvider declared in the manifest, or getUriForFile throws
            // IllegalArgumentException.
            val uri = FileProvider.getUriForFile(context, context.applicationContext.packageName + ".provider", File(path.toString()))// 包名
            // The MIME type is always the Word type, whatever the file's real extension, so only
            // apps that handle that type are offered.
            intent.setDataAndType(uri, "application/msword");
            return intent
        }

        /**
         * 根据url截取文件名
         *
         */
        fun getFileName(path: String?): String? {
            var start: Int? = path?.lastIndexOf("/")
            var end: Int? = path?.lastIndexOf(".")
            lateinit var name: String
            // A null path makes both indices null, which pass the -1 tests, so the path != null
            // test sends it to the null return; a path with no slash, such as "clip.mp4", gives
            // start -1 and also returns null.
            if (start != -1 && end != -1 && path != null && end!! > start!!) {
                // The name runs from after the last slash up to the last dot, so "a/b/clip.mp4"
                // gives "clip". A last dot before the last slash (no extension) gives null.
                name = path.substring(start!! + 1, end!!)
            } else {
                return null
            }
            return name
        }
        //压缩图片位置
        fun getCompressPath(): String? {
            val dir = Environment.getExternalStorageDirectory()
                .absolutePath + "/PictureSelector/image/"
            // mkdirs creates any missing parents and its result is ignored; the returned path ends
            // with a slash so callers can append a file name.
            File(dir).mkdirs()
            return dir
        }
        /*
     *读取txt
     */
        fun readAssetsTxt(context: Context, fileName: String): String {
            return try {
                // ".txt" is appended here, so callers pass the asset name without its extension.
                val input = context.getAssets().open("$fileName.txt")
                val size = input.available()
                // Read the entire asset into a local byte buffer.
                val buffer = ByteArray(size)
                input.read(buffer)
                input.close()
                // Convert the buffer into a string.
                String(buffer)
            } catch (ex: IOException) {
                ex.printStackTrace()
                // On IOException the caller receives this message text in place of the file
                // content.
                return "读取错误，请检查文件名"
            }
        }
        /**
         *  Android 缓存文件夹
         */
        fun getCachePath(context: Context, fileName: String): String {
            var cachePath = ""
            // Only a path is built, no file is created; with fileName "a.jpg" and external storage
            // mounted the result is the external cache directory plus "/a.jpg".
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                //外部存储可用
                cachePath = context.externalCacheDir!!.absolutePath+File.separator+fileName
            }else {
                cachePath  =context.cacheDir.absolutePath+File.separator+fileName
            }
            return cachePath
        }
    }
}
