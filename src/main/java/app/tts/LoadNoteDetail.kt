/*
 * Loads a note for the result screen. It fetches the detail on the IO dispatcher, decides access
 * from equity or a single payment, and stores the title, content and sync flag on the activity
 * before rendering them. Audio then takes one of two paths: with no result URL it waits for
 * synthesis, otherwise it resolves a signed URL and calls onAudioUrlReady. Failures are logged and
 * shown as toasts or through showError, while coroutine cancellation is rethrown.
 */
package app.tts

import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.app.c_2
import androidx.lifecycle.lifecycleScope
import app.voice.AuthTokenStore
import app.voice.CancellationUtils
import app.voice.CheckSinglePaymentStatus
import app.voice.DialogHelper
import app.voice.UserInfoCache
import com.solvenia.vv.ui.texttospeech.TextToSpeechResultActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 加载笔记详情：获取详情、权益与支付状态，渲染标题、正文并准备音频。
 */
class LoadNoteDetail(private val activity: TextToSpeechResultActivity) {
    suspend operator fun invoke(): Unit =
        with(activity) {
            try {
                val detailResponse = withContext(Dispatchers.IO) { FetchNoteById(activity)() }

                if (detailResponse.isSuccessful && detailResponse.body()?.isSuccess() == true) {
                    val detail = detailResponse.body()?.data
                    if (detail != null) {
                        // 获取权益信息
                        val userInfo = UserInfoCache.getInstance(activity).loadUser()
                        val subscriptionId =
                          AuthTokenStore.getInstance(activity).getUserId()?.toLongOrNull()
                        // hasEquity may be null, and only an exact true grants access further
                        // down.
                        val hasEquity  = DialogHelper.checkEquity(apiService, subscriptionId, userInfo)

                        // noteId must already be set on the activity; a null throws here, and the
                        // generic handler below catches it.
                        val noteId = this@with.noteId!!
                        // A null payment result counts as unpaid, because only an exact true
                        // passes the == true check.
                        val hasPaid: Boolean = withContext(Dispatchers.IO) {
                            CheckSinglePaymentStatus(apiService, noteId).check()
                        } == true

                        // 拥有权益或已支付
                        this@with.hasPaidAccess = (hasEquity == true) || hasPaid

                        // 渲染标题、正文
                        this@with.noteTitle = detail.title
                        this@with.noteContent = detail.content
                        val resultUrl = detail.resultUrl
                        this@with.syncTextToSpeechFiles =
                          detail.syncTextToSpeechFiles ?: false

                        val title = this@with.noteTitle
                        binding.tvTitle.text =
                            if (!title.isNullOrBlank()) {
                                // A 25-character title shows its first 20 characters plus "...",
                                // while one of exactly 20 shows unchanged; a null or blank title
                                // shows the default label.
                                if (title.length > 20) {
                                    "${title.take(20)}..."
                                } else {
                                    title
                                }
                            } else {
                                "文字转语音"
                            }

                        // 渲染正文
                        TextToSpeechResultActivity.updateSyncFilesState(this@with, this@with.syncTextToSpeechFiles )
                        // Empty content starts ResultTextLoader in its own coroutine, so this
                        // method goes on without waiting for the text.
                        if (!this@with.noteContent.isNullOrEmpty()) {
                            binding.tvContent.text = this@with.noteContent
                            this@with.noteContent?.length
                        } else {
                            // 正文为空时异步加载
                            lifecycleScope.launch { ResultTextLoader(this@with).load() }
                        }

                        // 尚无音频地址：显示进度容器并等待合成结果
                        if (resultUrl.isNullOrEmpty()) {
                            // audioUrl is cleared and isLoadingAudio is set before
                            // waitForAudioResult, so the progress container stays visible while
                            // synthesis is pending.
                            this@with.audioUrl = null
                            binding.layoutProgress.visibility = View.VISIBLE
                            this@with.isLoadingAudio = true
                            TextToSpeechResultActivity.waitForAudioResult(this@with)
                        } else {
                            // 已有音频地址：显示进度容器并获取播放地址
                            binding.layoutProgress.visibility = View.VISIBLE
                            this@with.isLoadingAudio = true
                            this@with.audioUrl = withContext(Dispatchers.IO) {
                                SignedUrlLambda(activity, resultUrl).run()
                            }
                            val signedUrl = this@with.audioUrl
                            // isLoadingAudio is true only while the signed URL is resolved; a null
                            // or empty result hides the progress container instead of starting
                            // playback.
                            this@with.isLoadingAudio = false
                            if (!signedUrl.isNullOrEmpty()) {
                                TextToSpeechResultActivity.onAudioUrlReady(this@with)
                            } else {
                                binding.layoutProgress.visibility = View.GONE
                            }
                        }
                    } else {
                        Log.e("TTS_Result","[结果页面] 笔记详情为空")
                        Toast.makeText(activity, "获取笔记详情失败", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    val errorMsg = detailResponse.body()?.message ?: "获取笔记详情失败"
                    Log.e("TTS_Result","[结果页面] 获取笔记详情失败: $errorMsg")
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show()
                }
            } catch (e: CancellationException) {
                // Rethrowing lets coroutine cancellation propagate instead of being reported as a
                // network error.
                throw e
            } catch (e: Exception) {
                Log.e("TTS_Result", "[结果页面] 加载笔记详情异常", e)
                // 非取消类异常时提示错误
                if (!CancellationUtils.isCancelledException(e)) {
                    val msg = c_2.i(e, StringBuilder("网络异常: "))
                    showError(msg)
                }
            }
        }
}
