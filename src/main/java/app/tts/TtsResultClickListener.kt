/*
 * One listener class serves every button of the result page, and the action code given at
 * construction decides what a click does. Codes 0 to 4 open sync settings, toggle save, offer
 * deletion, play or pause, and download; any other code opens the note editor. Playback shares one
 * delayed loading-dialog runnable and its shown flag among the click code and the player's
 * listeners.
 */
package app.tts

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.voice.CancellationUtils
import com.solvenia.vv.ui.sync.SyncSettingsActivity
import com.solvenia.vv.ui.texttospeech.TextToSpeechResultActivity
import com.solvenia.vv.ui.texttospeech.TranscriptionResultEditActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * 语音合成结果页各按钮的点击处理，action 区分具体按钮
 */
internal class TtsResultClickListener(
    private val activity: TextToSpeechResultActivity,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> activity.startActivity(Intent(activity, SyncSettingsActivity::class.java))
            1 -> activity.toggleSaveState()
            2 -> {
                val items = arrayOf<CharSequence>("删除笔记")
                val builder = AlertDialog.Builder(activity)
                // Picking the only item closes the menu. Confirming then launches the deletion
                // coroutine in the lifecycle scope, so it is cancelled if the activity is
                // destroyed.
                builder.setItems(items) { d, _ -> d.dismiss(); app.voice.DialogHelper.showDeleteConfirmDialog(activity) { activity.lifecycleScope.launch { DeleteResultCoroutine(activity).run() } } }
                builder.create().show()
            }
            3 -> {
                // 播放/暂停：首次点击时创建并异步准备 MediaPlayer
                if (activity.isBusy || activity.audioUrl.isNullOrEmpty()) {
                    android.widget.Toast.makeText(activity, "正在加载文件，请稍等", android.widget.Toast.LENGTH_SHORT).show()
                    return
                }
                if (activity.isPlaying) {
                    activity.pausePlayback()
                } else {
                    // Each click gets a fresh flag and runnable, and the dialog appears only if
                    // startup takes over 2000 ms. Whichever path finishes removes the runnable
                    // and, via the flag, dismisses a dialog that was shown.
                    val loadingDialogShown = Ref.BooleanRef()
                    val showDialogRunnable = LoadingDialogRunnable(activity, loadingDialogShown)
                    activity.handler.postDelayed(showDialogRunnable, 2000)
                    var newPlayer: android.media.MediaPlayer? = null
                    try {
                        // Only the first play creates a player; later clicks resume the existing
                        // one.
                        if (activity.mediaPlayer == null) {
                            android.media.MediaPlayer().also { newPlayer = it }.apply {
                                setDataSource(activity.audioUrl)
                                prepareAsync()
                                setOnPreparedListener(
                                    PlayerPreparedListener(
                                        activity,
                                        showDialogRunnable,
                                        loadingDialogShown
                                    )
                                )
                                setOnCompletionListener(
                                    PlaybackCompletionListener(activity, 0)
                                )
                                setOnErrorListener(
                                    PlaybackErrorListener(activity, showDialogRunnable, loadingDialogShown)
                                )
                            }.also { activity.mediaPlayer = it }
                        } else {
                            // Resuming needs no preparation, so the delayed dialog is cancelled at
                            // once and playback and the ticker restart directly.
                            activity.handler.removeCallbacks(showDialogRunnable)
                            if (loadingDialogShown.element) {
                                activity.loadingDialog?.dismiss()
                                activity.loadingDialog = null
                                loadingDialogShown.element = false
                            }
                            activity.mediaPlayer?.start()
                            activity.isPlaying = true
                            activity.updatePlayState()
                            activity.progressTask = PlaybackTicker(activity)
                            activity.handler.post(activity.progressTask!!)
                        }
                    } catch (e: Exception) {
                        android.util.Log.e("TTS_Result", "[结果页面] 播放异常", e)
                        // newPlayer is assigned before setDataSource, so a player created on this
                        // click is released if its setup throws; an existing player is left
                        // untouched.
                        newPlayer?.release()
                        activity.handler.removeCallbacks(showDialogRunnable)
                        if (loadingDialogShown.element) {
                            activity.loadingDialog?.dismiss()
                            activity.loadingDialog = null
                            loadingDialogShown.element = false
                        }
                        // Cancellation exceptions end silently; other failures are reported to the
                        // user.
                        if (!CancellationUtils.isCancelledException(e)) {
                            activity.showError("播放失败: ${e.message}")
                        }
                    }
                }
            }
            4 -> {
                // 下载音频
                if (activity.isBusy || activity.audioUrl.isNullOrEmpty()) {
                    android.widget.Toast.makeText(activity, "正在加载文件，请稍等", android.widget.Toast.LENGTH_SHORT).show()
                    return
                }

                // 检查用户是否为未过期的付费会员
                val user = app.voice.UserInfoCache.getInstance(activity).loadUser()
                // Only a non-FREE subscription whose expiry lies after now gives true. A null user
                // or expiry time gives false, because the second test compares null with true.
                val hasSubscription =
                    user?.subscriptionType != com.solvenia.vv.data.model.SubscriptionType.FREE &&
                            user?.memberExpireTime?.isAfter(java.time.LocalDateTime.now()) == true
                // A user id that is absent or not numeric becomes null.
                val userId = app.voice.AuthTokenStore.getInstance(activity).getUserId()?.toLongOrNull()
                val noteId = activity.noteId
                val operationType = app.voice.DocumentOperationType.DOWNLOAD_TTS_AUDIO

                // This requires a non-null note id; the subscription flag and the possibly null
                // user id go to SynthesisCoroutine.
                activity.lifecycleScope.launch { SynthesisCoroutine(activity, hasSubscription, noteId!!, operationType, userId).run() }
            }
            else -> {
                // 打开转写结果编辑页
                if (activity.noteId != null) {
                    val intent = Intent(activity, TranscriptionResultEditActivity::class.java)
                    intent.putExtra("note_id", activity.noteId)
                    activity.startActivity(intent)
                } else {
                    android.widget.Toast.makeText(activity, "无法获取笔记信息", android.widget.Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
