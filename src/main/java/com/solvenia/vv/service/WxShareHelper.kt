/*
 * Starts a WeChat web-page share. It makes sure a WeChat API instance exists, checks that WeChat
 * is installed, and then shows a dialog offering a friend chat or Moments. WxShareOptionListener
 * handles the choice and WxShareCancelListener handles cancelling. onSuccess or onError therefore
 * fire later from the dialog, except for the not-installed case and exceptions, which report at
 * once.
 */
package com.solvenia.vv.service

import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.solvenia.vv.QuickNoteApplication
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信网页直接分享（拉起微信 + 微信好友/朋友圈选择）。
 */
object WxShareHelper {
    fun shareWebPage(
        activity: FragmentActivity,
        title: String,
        content: String,
        url: String,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        try {
            // 优先复用全局微信 API 实例
            var api = QuickNoteApplication.wxApi
            // The first share creates and registers the instance and stores it globally, so later
            // shares reuse it.
            if (api == null) {
                api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true)
                api.registerApp("YOUR_WECHAT_APP_ID")
                QuickNoteApplication.wxApi = api
            }

            if (!api.isWXAppInstalled()) {
                onError(Exception("请先安装微信"))
                return
            }

            // 弹窗选择好友或朋友圈
            AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(arrayOf("微信好友", "朋友圈"),
                    WxShareOptionListener(api, title, content, url, activity, onSuccess, onError)
                )
                .setOnCancelListener(WxShareCancelListener(onError))
                .show()
        } catch (e: Exception) {
            Log.e("UmengShareHelper", "微信网页分享异常", e)
            onError(e)
        }
    }
}
