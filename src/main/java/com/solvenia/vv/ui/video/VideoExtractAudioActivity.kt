/*
 * Lets the user pick a local video or enter a video URL, checks voice quota and the configured
 * size and duration limits, extracts the audio track into an .m4a file under the cache directory,
 * and hands it to a share chooser. Local picks go from the permission launcher to the picker
 * launcher to processLocalVideo, which runs checkLocalVideo and then extractLocalVideo. Link
 * imports go to processRemoteVideo, which downloads into a temp file first. Both paths call
 * checkQuota before any other work and end in shareAudioFile, with network and file work moved to
 * Dispatchers.IO.
 */
package com.solvenia.vv.ui.video

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.a_2
import com.solvenia.vv.R
import com.solvenia.vv.data.repository.VoiceQuota
import app.dialog.LoadingDialog
import app.dialog.ProgressDialog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.voice.AudioTrackExtractLambda
import app.voice.DialogHelper
import app.voice.LimitsConfigManager
import app.voice.MediaUtils
import app.voice.QuotaManager

/**
 * 视频提取音频页面
 *
 * 支持：
 * - 本地视频选择（点击上传卡片 → 系统媒体选择器，仅视频）
 * - 远程视频链接导入（弹窗输入视频地址）
 * - 页内提取进度弹窗
 * - 提取完成后按时长与文件名打开后续页面
 */
class VideoExtractAudioActivity : AppCompatActivity() {

    companion object {
        /**
         * Lower bound used against sizes, durations and column indices; this Int is compared
         * directly with Long values.
         */
        const val ZERO = 0
    }

    /**
     * Assigned in onCreate; reading it earlier throws because it is lateinit.
     */
    private lateinit var binding: com.solvenia.vv.databinding.ActivityVideoExtractAudioBinding
    /**
     * Created in onCreate; checkQuota depends on it.
     */
    private lateinit var quotaManager: QuotaManager

    /**
     * Registered in a property initializer, so it happens before the activity is STARTED, as the
     * Activity Result API requires. A null uri means the picker closed without a selection, and
     * nothing happens.
     */
    val pickMediaLauncher = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()            ) { uri ->
        if (uri != null) {
            // Work in lifecycleScope is cancelled when the activity is destroyed.
            lifecycleScope.launch {
                processLocalVideo(uri)
            }
        }
    }

    /**
     * The picker is only launched from here, after the read permission is granted.
     */
    val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            pickMediaLauncher.launch(
                PickVisualMediaRequest(
                    ActivityResultContracts.PickVisualMedia.VideoOnly
                )
            )
        } else {
            Toast.makeText(
                this,
                getString(R.string.video_extract_permission_required_simple),
                Toast.LENGTH_LONG
            ).show()
            // On denial, a toast is shown and then the system settings page for this app opens, so
            // the user can grant the permission by hand.
            @Suppress("DEPRECATION")
            startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData("package:$packageName".toUri())
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = com.solvenia.vv.databinding.ActivityVideoExtractAudioBinding.inflate(layoutInflater)
        setContentView(binding.root)
        quotaManager = QuotaManager(this)

        binding.ivBack.setOnClickListener { finish() }
        binding.cardUploadVideo.setOnClickListener {
            // READ_MEDIA_VIDEO is requested from API 33 (TIRAMISU) on, and READ_EXTERNAL_STORAGE
            // below that.
            requestPermissionLauncher.launch(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_VIDEO
                else Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
        binding.btnLinkImport.setOnClickListener {
            // The input is trimmed, and blank input starts nothing.
            val input = EditText(this)
            AlertDialog.Builder(this)
                .setView(input)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    val urlStr = input.text.toString().trim()
                    if (urlStr.isNotEmpty()) {
                        lifecycleScope.launch { processRemoteVideo(urlStr) }
                    }
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }

    // ============================================
    // 远程链接导入
    // ============================================

    suspend fun processRemoteVideo(urlStr: String) {
        // Quota is checked before any dialog or file exists, so a refusal leaves nothing to clean
        // up.
        if (!checkQuota()) return

        val limitsConfig = LimitsConfigManager.getInstance(this)
        val maxFileSizeBytes = limitsConfig.getMaxRecordingFileSizeBytes()
        val maxDurationSeconds = limitsConfig.getMaxRecordingDurationSeconds()

        val downloadDir = File(cacheDir, "video_download").apply { mkdirs() }
        // Takes the extension from the first dot of the decoded last path segment, capped at 8
        // chars. For example, path "/media/Clip.MOV" gives ".mov". ".hidden" (dot at 0), "clip."
        // (dot at the end), a name with no dot, or a parse error gives ".mp4".
        val suffix = try {
            val path = java.net.URI(urlStr).path ?: ""
            val name = java.net.URLDecoder.decode(path.substringAfterLast('/'), Charsets.UTF_8.name())
            val dotIdx = name.indexOf('.')
            if (dotIdx in 1 until name.lastIndex) name.substring(dotIdx).take(8).lowercase().ifBlank { ".mp4" } else ".mp4"
        } catch (_: Exception) { ".mp4" }
        // The millisecond timestamp keeps successive downloads from sharing a name.
        val tempDownloadedFile = File(downloadDir, "dl_${System.currentTimeMillis()}$suffix")

        // Made non-cancelable, so it stays up until one of the exit paths below dismisses it.
        val progressDialog = ProgressDialog(this).apply { show(); dialog?.setCancelable(false) }

        try {
            withContext(Dispatchers.IO) {
                val connection = URL(urlStr).openConnection() as HttpURLConnection
                connection.connectTimeout = 15_000
                connection.readTimeout = 30_000
                try {
                    val totalBytes = connection.contentLengthLong
                    // contentLengthLong is -1 when the server sends no length, so this early check
                    // only applies to declared sizes. The loop below covers the rest.
                    if (totalBytes > maxFileSizeBytes) {
                        // Integer division gives whole MB. For example, 209715200 bytes shows as
                        // 200.
                        throw IllegalStateException("视频文件过大（最大 ${maxFileSizeBytes / 1048576} MB）")
                    }
                    connection.inputStream.use { input ->
                        tempDownloadedFile.outputStream().use { output ->
                            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                            var copied = 0L
                            var lastPercent = -1
                            while (true) {
                                // Throws CancellationException once lifecycleScope is cancelled,
                                // which ends the copy. The finally block still disconnects.
                                ensureActive()
                                val read = input.read(buffer)
                                if (read < 0) break
                                copied += read
                                // 未声明长度时也要在下载过程中限制大小
                                if (copied > maxFileSizeBytes) {
                                    throw IllegalStateException("视频文件过大（最大 ${maxFileSizeBytes / 1048576} MB）")
                                }
                                output.write(buffer, 0, read)
                                // Progress is only computed for a known length. For example,
                                // copied 1000000 of 2000000 gives 50.
                                if (totalBytes > 0) {
                                    val percent = (copied * 100 / totalBytes).toInt()
                                    // Posts to the UI only when the whole percent changes, so
                                    // there are at most about 101 posts per download.
                                    if (percent != lastPercent) {
                                        lastPercent = percent
                                        runOnUiThread {
                                            progressDialog.setProgress(percent, getString(R.string.video_extract_stage_download))
                                        }
                                    }
                                }
                            }
                        }
                    }
                } finally {
                    // Runs on success, on the size error and on cancellation alike.
                    connection.disconnect()
                }
            }

            val localVideoUri: Uri = Uri.fromFile(tempDownloadedFile)

            // The value is used as seconds: it is compared with the seconds limit, divided by 60
            // for minutes, and passed on as durationSeconds.
            val durationMs = MediaUtils.getAudioDurationSeconds(this, localVideoUri)
            if (durationMs <= ZERO) {
                throw IllegalStateException("无法读取该视频时长")
            }
            // Minutes are truncated. For example, 5400 s against a 3600 s limit shows 90 and 60,
            // and 150 s would show 2.
            if (durationMs > maxDurationSeconds) {
                // This branch cleans up and returns itself, so the user sees the length message
                // rather than the generic failure toast.
                progressDialog.dismiss()
                if (tempDownloadedFile.exists()) tempDownloadedFile.delete()
                Toast.makeText(
                    this,
                    "视频过长（${durationMs / 60}分钟），最大支持 ${maxDurationSeconds / 60} 分钟",
                    Toast.LENGTH_LONG
                ).show()
                return
            }

            // Switches the dialog label from the download stage to the extract stage.
            progressDialog.setProgress(100, getString(R.string.video_extract_stage_extract))
            val outDir = File(cacheDir, "video_extracted").apply { mkdirs() }
            val fileName = buildAudioFileName()
            val audioFile = File(outDir, "$fileName.m4a")
            // The AudioTrackExtractLambda instance is the block withContext runs on IO. It gets
            // the source URI, the target file and a progress callback, which posts each percent to
            // the dialog through runOnUiThread.
            withContext(Dispatchers.IO, AudioTrackExtractLambda(this@VideoExtractAudioActivity, localVideoUri, audioFile, null) { percent ->
                runOnUiThread { progressDialog.setProgress(percent.toInt(), getString(R.string.video_extract_stage_extract)) }
            })

            // The downloaded video is removed once the audio exists, so only the .m4a stays in the
            // cache.
            if (tempDownloadedFile.exists()) tempDownloadedFile.delete()
            progressDialog.dismiss()

            // Duration is already above zero here; coerceAtLeast(1) still keeps the Int passed on
            // positive.
            shareAudioFile(audioFile, durationMs.coerceAtLeast(1L).toInt(), fileName)

        } catch (e: Exception) {
            // Download, duration and extraction errors all end here. The exception message is
            // shown if it is not blank, otherwise a generic one.
            Log.e("QuickNote", "[VideoExtractAudio] 远程视频处理失败", e)
            progressDialog.dismiss()
            if (tempDownloadedFile.exists()) tempDownloadedFile.delete()
            Toast.makeText(
                this,
                e.message?.takeIf { it.isNotBlank() } ?: "处理失败",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    // ============================================
    // 本地视频选择后处理
    // ============================================

    suspend fun processLocalVideo(localVideoUri: Uri) {
        val loadingDialog = LoadingDialog(this)

        // Dialog calls are kept on the main thread whatever dispatcher the caller uses.
        withContext(Dispatchers.Main) {
            loadingDialog.show()
        }

        try {
            val durationMs = checkLocalVideo(localVideoUri, loadingDialog)
            // checkLocalVideo returns -1 after any refusal and a positive duration otherwise, so a
            // non-negative value means every check passed.
            if (durationMs >= ZERO) {
                extractLocalVideo(localVideoUri, durationMs, loadingDialog)
            } else {
                // On refusal checkLocalVideo leaves the loading dialog open, so it is closed here.
                withContext(Dispatchers.Main) { loadingDialog.dismiss() }
            }
        } catch (e: Throwable) {
            // The dialog is closed and the error is rethrown, so the failure still reaches
            // lifecycleScope.
            withContext(Dispatchers.Main) { loadingDialog.dismiss() }
            throw e
        }
    }

    /**
     * Returns -1 as a sentinel after showing a toast with the reason, or the duration in seconds
     * once every check passes.
     */
    private suspend fun checkLocalVideo(localVideoUri: Uri, loadingDialog: LoadingDialog): Long {
        if (!checkQuota()) return -1L

        val limitsConfig = LimitsConfigManager.getInstance(this)
        val maxFileSizeBytes = limitsConfig.getMaxRecordingFileSizeBytes()
        val maxDurationSeconds = limitsConfig.getMaxRecordingDurationSeconds()

        val fileSize = getFileSize(localVideoUri)
        // An unknown size (0 from getFileSize) skips this check, and the duration check still
        // applies.
        if (fileSize > ZERO && fileSize > maxFileSizeBytes) {
            Toast.makeText(
                this,
                "视频文件过大（最大 ${maxFileSizeBytes / (1024 * 1024)} MB）",
                Toast.LENGTH_LONG
            ).show()
            return -1L
        }

        val durationMs = MediaUtils.getAudioDurationSeconds(this, localVideoUri)
        if (durationMs <= ZERO) {
            Toast.makeText(this, "无法读取该视频时长，请更换其它文件", Toast.LENGTH_LONG).show()
            return -1L
        }
        if (durationMs > maxDurationSeconds) {
            Toast.makeText(
                this,
                "视频过长（${durationMs / 60}分钟），最大支持 ${maxDurationSeconds / 60} 分钟",
                Toast.LENGTH_LONG
            ).show()
            return -1L
        }

        // 检查通过，关闭检查中弹窗
        withContext(Dispatchers.Main) { loadingDialog.dismiss() }

        return durationMs
    }

    /**
     * loadingDialog was already dismissed by checkLocalVideo; it is dismissed again at the end.
     */
    private suspend fun extractLocalVideo(localVideoUri: Uri, durationMs: Long, loadingDialog: LoadingDialog) {
        val progressDialog = ProgressDialog(this).apply { show(); dialog?.setCancelable(false) }
        progressDialog.setProgress(0, getString(R.string.video_extract_stage_extract))

        val outDir = File(cacheDir, "video_extracted").apply { mkdirs() }
        val fileName = buildAudioFileName()
        val audioFile = File(outDir, "$fileName.m4a")

        try {
            withContext(Dispatchers.IO, AudioTrackExtractLambda(this@VideoExtractAudioActivity, localVideoUri, audioFile, null) { percent ->
                runOnUiThread { progressDialog.setProgress(percent.toInt(), getString(R.string.video_extract_stage_extract)) }
            })

            progressDialog.dismiss()
            shareAudioFile(audioFile, durationMs.coerceAtLeast(1L).toInt(), fileName)

        } catch (e: Exception) {
            Log.e("QuickNote", "[VideoExtractAudio] 抽取音频失败", e)
            progressDialog.dismiss()
            // Partial output is removed so a failed run leaves no half-written file.
            if (audioFile.exists()) audioFile.delete()
            Toast.makeText(
                this,
                e.message?.takeIf { it.isNotBlank() }
                    ?: "提取失败：该视频音轨格式可能不被支持",
                Toast.LENGTH_LONG
            ).show()
        }

        // Runs after both success and a caught failure.
        withContext(Dispatchers.Main) { loadingDialog.dismiss() }
    }

    // ============================================
    // 工具方法
    // ============================================

    private fun buildAudioFileName(): String {
        // The locale is fixed so the digits do not depend on device settings; the time zone is
        // still the device default.
        val ts = java.text.SimpleDateFormat("yyyyMMdd-HHmmss", java.util.Locale.CHINA)
            .format(java.util.Date())
        return "视频提取-$ts"
    }

    suspend fun checkQuota(): Boolean {
        return try {
            // A result of another type throws ClassCastException, which the catch turns into
            // false.
            val status = quotaManager.loadQuotaAsync() as com.solvenia.vv.data.repository.QuotaInfo
            // A missing voiceFileQuota counts as zero remaining.
            val voiceQuota = status.voiceFileQuota ?: VoiceQuota(0L, 0L, 0L)
            val minQuota = LimitsConfigManager.getInstance(this).getMinRecordingQuotaSeconds()
            // For example, 30 remaining against a minimum of 60 refuses the extraction.
            if (voiceQuota.remaining < minQuota) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(
                        this@VideoExtractAudioActivity,
                        getString(R.string.video_extract_quota_insufficient, voiceQuota.remaining),
                        Toast.LENGTH_LONG
                    ).show()
                }
                false
            } else true
        } catch (e: Exception) {
            // Any failure counts as not enough quota, so no processing starts.
            Log.e("QuickNote", "[VideoExtractAudio] 检查配额失败", e)
            withContext(Dispatchers.Main) {
                Toast.makeText(this@VideoExtractAudioActivity, "检查配额失败", Toast.LENGTH_SHORT).show()
            }
            false
        }
    }

    private fun shareAudioFile(audioFile: File, durationSeconds: Int, customFileName: String?) {
        // The authority must match the FileProvider declared for this package. getUriForFile
        // throws IllegalArgumentException for a file outside its configured paths.
        val audioFileUri = FileProvider.getUriForFile(
            this,
            "${packageName}.fileprovider",
            audioFile
        )
        // The chooser intent is built by DialogHelper from these arguments and launched right
        // away.
        val chooserIntent = DialogHelper.createShareIntent(
            context = this,
            audioFileUri = audioFileUri,
            durationSeconds = durationSeconds,
            recordingType = "通用录音",
            customFileName = customFileName,
            isStreaming = true
        )
        startActivity(chooserIntent)
    }

    // 先查询 _size 列，取不到时回退到文件描述符的大小
    private fun getFileSize(uri: Uri): Long {
        // query can return null, which skips to the fallback. use closes the cursor.
        contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val sizeIdx = cursor.getColumnIndex(android.provider.OpenableColumns.SIZE)
            // getColumnIndex returns -1 when the column is missing, and moveToFirst is false for
            // an empty cursor.
            if (sizeIdx >= ZERO && cursor.moveToFirst()) {
                val size = cursor.getLong(sizeIdx)
                // A size of 0 or less is treated as unknown and falls through to the fallback.
                if (size > ZERO) return size
            }
        }
        // statSize is -1 when the descriptor is not a regular file. Any exception gives 0, and
        // callers read 0 or less as unknown.
        return try {
            // From Q on, the size comes from what a_2.j returns; below Q, from openFileDescriptor
            // in read mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                a_2.j(contentResolver, uri)?.use { it.statSize } ?: 0L
            } else {
                contentResolver.openFileDescriptor(uri, "r")?.use { it.statSize } ?: 0L
            }
        } catch (_: Exception) { 0L }
    }
}
