/*
 * Builds and sends a WeChat web-page share when the user picks an item in the share dialog. Item 0
 * goes to a chat and any other index to Moments. The message carries the url, title and content,
 * plus a JPEG thumbnail made from a fixed drawable. The boolean from sendReq decides between
 * onSuccess and onError.
 */
package com.solvenia.vv.service

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.fragment.app.FragmentActivity
import com.solvenia.vv.R
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import java.io.ByteArrayOutputStream

/** 微信分享选项点击监听器（微信好友/朋友圈） */
class WxShareOptionListener(
    private val api: IWXAPI?,
    private val title: String,
    private val content: String,
    private val url: String,
    private val activity: FragmentActivity,
    private val onSuccess: () -> Unit,
    private val onError: (Exception) -> Unit
) : DialogInterface.OnClickListener {

    private val iconResId = R.drawable.onboarding_guide_1

    override fun onClick(dialog: DialogInterface, which: Int) {
        // 0=微信好友(SCENE_SESSION), 1=朋友圈(SCENE_TIMELINE)
        val scene = if (which == 0) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline

        val webPage = WXWebpageObject().apply { webpageUrl = url }
        val msg = WXMediaMessage(webPage).apply {
            this.title = this@WxShareOptionListener.title
            description = content
        }

        // 缩略图需压缩到 32KB 以内，逐步降低 JPEG 质量
        msg.thumbData = try {
            // A failed decode gives null, and any exception while scaling or compressing also
            // leaves the thumbnail null, so the share still goes out without one.
            BitmapFactory.decodeResource(activity.resources, iconResId)?.let { src ->
                val thumb = Bitmap.createScaledBitmap(src, 120, 120, true)
                // createScaledBitmap can return the source itself when the size already matches,
                // so the source is recycled only when it is a different bitmap.
                if (thumb != src) src.recycle()
                ByteArrayOutputStream().let { out ->
                    var quality = 85
                    thumb.compress(Bitmap.CompressFormat.JPEG, quality, out)
                    // Quality steps through 85, 75, 65, 55, 45, 35, 25 and 15. The loop stops once
                    // the output is at most 32768 bytes or quality is 20 or lower, so 15 is used
                    // at worst, even if the output is still larger.
                    while (out.size() > 32 * 1024 && quality > 20) {
                        out.reset()
                        quality -= 10
                        thumb.compress(Bitmap.CompressFormat.JPEG, quality, out)
                    }
                    thumb.recycle()
                    out.toByteArray()
                }
            }
        } catch (_: Exception) { null }

        val req = SendMessageToWX.Req().apply {
            // The current time makes the transaction string differ for each request.
            transaction = "webshare_${System.currentTimeMillis()}"
            message = msg
            this.scene = scene
        }

        // onSuccess means only that sendReq returned true; the outcome of the share inside WeChat
        // is not awaited here.
        if (api!!.sendReq(req)) {
            onSuccess()
        } else {
            onError(Exception("微信分享请求发送失败"))
        }
    }
}
