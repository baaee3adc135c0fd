/*
 * Opens or shares a generated MP3 from the result activity and exposes it through the app's
 * FileProvider with read permission granted to the receiver. Mode 0 launches a viewer. Any other
 * mode tries a system share chooser first. If no app matches or building the share fails, it sends
 * the file bytes to a WeChat chat, and a failure there drops to a generic share that accepts any
 * MIME type. Errors that are not cancellations are shown through showError.
 */
package app.tts

import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import com.solvenia.vv.ui.texttospeech.TextToSpeechResultActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXFileObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import app.config.ConfigManager
import org.koin.java.KoinJavaComponent
import app.voice.CancellationUtils
import java.io.File

/**
 * Implements () -> Unit so it can be passed wherever a plain callback is expected; mode chooses
 * between viewing and sharing.
 */
class ResultFileAction(
    private val activity: TextToSpeechResultActivity,
    private val file: File,
    private val mode: Int
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    // The authority must match the provider declared as packageName plus
                    // ".fileprovider", and getUriForFile throws IllegalArgumentException for a
                    // file outside that provider's configured paths.
                    setDataAndType(
                        FileProvider.getUriForFile(
                            activity,
                            "${activity.packageName}.fileprovider",
                            file
                        ),
                        "audio/mpeg"
                    )
                    // Without this flag the receiving app cannot read the content URI.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                try {
                    // An ActivityNotFoundException when no app handles audio/mpeg lands in the
                    // catch below and shows an install hint.
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    if (!CancellationUtils.isCancelledException(e)) {
                        activity.showError("无法打开文件，请安装相应的应用")
                    }
                }
            }

            else -> {
                try {
                    val intent = Intent(Intent.ACTION_SEND).apply {
                        type = "audio/mpeg"
                        val uri = FileProvider.getUriForFile(
                            activity,
                            "${activity.packageName}.fileprovider",
                            file
                        )
                        putExtra(Intent.EXTRA_STREAM, uri)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    // MATCH_DEFAULT_ONLY limits the results to activities that accept implicit
                    // intents; an empty list means no share target, so control moves on to the
                    // WeChat path.
                    val resInfo = activity.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                    if (resInfo.isNotEmpty()) {
                        activity.startActivity(Intent.createChooser(intent, "分享文件"))
                        // Returning here skips the WeChat path once the chooser has been shown.
                        return
                    }
                } catch (e: Exception) {
                    // fall back to sharing through WeChat
                }
                try {
                    // The app id comes from the ConfigManager resolved through Koin, and the false
                    // argument turns off signature checking.
                    val api = WXAPIFactory.createWXAPI(
                        activity,
                        KoinJavaComponent.get<ConfigManager>(ConfigManager::class.java).getWechatConfig().appId,
                        false
                    )
                    if (!api.isWXAppInstalled) {
                        Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show()
                    } else {
                        try {
                            file.absolutePath
                            // The whole file is read into memory because WXFileObject carries the
                            // bytes; the path is set alongside them.
                            val fileData: ByteArray = file.readBytes()
                            val fileObj = WXFileObject().apply {
                                this.fileData = fileData
                                filePath = file.absolutePath
                            }
                            val msg = WXMediaMessage().apply {
                                mediaObject = fileObj
                                title = activity.audioTitle ?: "语音文件"
                                description = "文字转语音生成的音频文件"
                            }
                            val req = SendMessageToWX.Req().apply {
                                // The timestamp gives each request a distinct transaction tag.
                                transaction = "file_${System.currentTimeMillis()}"
                                message = msg
                                // WXSceneSession sends the file to a chat conversation.
                                scene = SendMessageToWX.Req.WXSceneSession
                            }
                            val success = api.sendReq(req)
                            // A false result means the request was not dispatched to WeChat, and
                            // it is reported only by a log line and a toast, with no fallback
                            // share.
                            if (!success) {
                                Log.e("TTS_Result", "[结果页面] 微信分享请求发送失败")
                                Toast.makeText(activity, "微信分享失败，请重试", Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: Exception) {
                            Log.e("TTS_Result", "[结果页面] 微信分享异常", e)
                            try {
                                val fallbackIntent = Intent(Intent.ACTION_SEND).apply {
                                    // The wildcard type lets any app that accepts a stream receive
                                    // the file, which widens the choice compared with the first
                                    // audio/mpeg attempt.
                                    type = "*/*"
                                    val uri = FileProvider.getUriForFile(
                                        activity,
                                        "${activity.packageName}.fileprovider",
                                        file
                                    )
                                    putExtra(Intent.EXTRA_STREAM, uri)
                                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                }
                                activity.startActivity(Intent.createChooser(fallbackIntent, "分享文件"))
                            } catch (se: Exception) {
                                Log.e("TTS_Result", "[结果页面] 分享失败", se)
                                if (!CancellationUtils.isCancelledException(se)) {
                                    activity.showError("分享失败: ${se.message}")
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // This outer catch covers failures while creating the WeChat API or reading
                    // its config, and it reports the error without trying the generic share.
                    Log.e("TTS_Result", "[结果页面] 微信分享异常", e)
                    if (!CancellationUtils.isCancelledException(e)) {
                        activity.showError("分享失败: ${e.message}")
                    }
                }
            }
        }
    }
}
