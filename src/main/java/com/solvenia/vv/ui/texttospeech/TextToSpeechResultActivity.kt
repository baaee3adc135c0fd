package com.solvenia.vv.ui.texttospeech

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.dialog.ProgressDialog
import app.tts.LoadAudioDuration
import app.tts.LoadNoteDetail
import app.tts.ResultFileAction
import app.tts.ResultPoller
import app.tts.TtsResultClickListener
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.databinding.ActivityTextToSpeechResultBinding
import java.io.File
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 文字转语音 - 结果页面：播放（非会员只可试听前一半）、下载（会员）、打开或分享、删除、编辑后重新合成。
 * Extra: note_id.
 */
class TextToSpeechResultActivity : AppCompatActivity(), KoinComponent {

    val apiService: QuickNoteApiService by inject()
    lateinit var binding: ActivityTextToSpeechResultBinding
    val handler = Handler(Looper.getMainLooper())
    var noteId: String? = null
    var audioUrl: String? = null
    var noteTitle: String? = null
    val audioTitle get() = noteTitle
    var noteContent: String? = null
    var resultText: String? = null
    var mediaPlayer: MediaPlayer? = null
    var isPlaying = false
    @set:JvmName("setPlayingAlias")
    var playing by ::isPlaying
    var isLoadingAudio = false
    var isLoadingDuration = false
    val isBusy get() = isLoadingAudio
    var durationSeconds = 0
    var loadingDialog: ProgressDialog? = null
    var downloadDialog: ProgressDialog? = null
    var progressDialog by ::downloadDialog
    var progressTask: Runnable? = null
    var progressUpdater by ::progressTask
    var pollStartTime = 0L
    val pollTimeout = 5 * 60 * 1000L
    val pollInterval = 3000L
    var isPolling = false
    var hasPaidAccess = false
    /** Full playback is for members and for notes paid once; others hear the first half (glide.s type 4). */
    val isMember get() = hasPaidAccess
    var syncTextToSpeechFiles = false
    val limit = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTextToSpeechResultBinding.inflate(layoutInflater)
        setContentView(binding.root)
        noteId = intent.getStringExtra("note_id")
        binding.ivBack.setOnClickListener { finish() }
        binding.btnSyncSettings.setOnClickListener(TtsResultClickListener(this, 0))
        binding.btnSave.setOnClickListener(TtsResultClickListener(this, 1))
        binding.btnMore.setOnClickListener(TtsResultClickListener(this, 2))
        binding.btnPlay.setOnClickListener(TtsResultClickListener(this, 3))
        binding.btnDownload.setOnClickListener(TtsResultClickListener(this, 4))
        binding.btnEdit.setOnClickListener(TtsResultClickListener(this, 5))
        lifecycleScope.launch { LoadNoteDetail(this@TextToSpeechResultActivity)() }
    }

    override fun onRestart() {
        super.onRestart()
        // Back from the membership or payment screens a half-play preview reads access again (a plan, a single payment)
        if (!hasPaidAccess) lifecycleScope.launch { LoadNoteDetail(this@TextToSpeechResultActivity)() }
    }

    fun showError(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    fun updatePlayState() {
        binding.btnPlay.text = if (isPlaying) "暂停" else "播放"
    }

    fun pausePlayback() {
        mediaPlayer?.pause()
        isPlaying = false
        updatePlayState()
    }

    fun stopPlayback() {
        mediaPlayer?.pause()
        onPlaybackStopped()
    }

    fun onPlaybackStopped() {
        isPlaying = false
        progressTask?.let { handler.removeCallbacks(it) }
        progressTask = null
        updatePlayState()
    }

    fun resetPlayer() {
        mediaPlayer?.seekTo(0)
        updatePlayState()
    }

    fun onAudioReady() = onAudioUrlReady(this)

    /** Keeps the synthesised files in sync with the cloud, or not (a member setting, saved with the note). */
    fun toggleSaveState() {
        syncTextToSpeechFiles = !syncTextToSpeechFiles
        updateSyncFilesState(this, syncTextToSpeechFiles)
    }

    override fun onDestroy() {
        progressTask?.let { handler.removeCallbacks(it) }
        mediaPlayer?.release()
        mediaPlayer = null
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun updateSyncFilesState(activity: TextToSpeechResultActivity, sync: Boolean) {
            activity.binding.btnSave.text = if (sync) "已保存" else "保存"
        }

        @JvmStatic
        fun onAudioUrlReady(activity: TextToSpeechResultActivity) {
            activity.isLoadingDuration = true
            activity.binding.durationLoading.visibility = View.VISIBLE
            activity.lifecycleScope.launch {
                LoadAudioDuration(activity).run()
                activity.binding.layoutProgress.visibility = View.GONE
            }
        }

        @JvmStatic
        fun waitForAudioResult(activity: TextToSpeechResultActivity) {
            activity.isPolling = true
            activity.pollStartTime = System.currentTimeMillis()
            activity.binding.loadingView.visibility = View.VISIBLE
            activity.lifecycleScope.launch { ResultPoller(activity).poll(this) }
        }

        /** The downloaded file: open it, or share it (system share, else WeChat). */
        @JvmStatic
        fun playResult(activity: TextToSpeechResultActivity, file: File) {
            AlertDialog.Builder(activity).setTitle("下载完成").setMessage(file.name)
                .setPositiveButton("打开") { _, _ -> ResultFileAction(activity, file, 0)() }
                .setNeutralButton("分享") { _, _ -> ResultFileAction(activity, file, 1)() }
                .setNegativeButton("关闭", null).show()
        }
    }
}
