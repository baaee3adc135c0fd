package com.solvenia.vv.ui.voice

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.recording.RecordingFilePickCallback
import app.recording.RecordingFileUploadTask
import app.voice.LimitsConfigManager
import app.voice.QuotaManager
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.ui.viewmodel.RecordingFileViewModel
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import java.io.File

/**
 * Import of one recording file: the picked file is checked (format, size against the limits), uploaded with its
 * scene (extra `transcription_scenario`) and followed on the progress page.
 */
class RecordingFileActivity : AppCompatActivity() {
    val apiService: QuickNoteApiService by lazy { KoinJavaComponent.get(QuickNoteApiService::class.java) }
    val quotaManager: QuotaManager by lazy { KoinJavaComponent.get(QuotaManager::class.java) }
    val limits by lazy { LimitsConfigManager.getInstance(this) }
    var selectedUri: Uri? = null
    val fileUri get() = selectedUri
    var scenario: String? = null
    /** The file and scene as the screen's buttons (RecordingFileClickListener) name them. */
    val selectedFile get() = selectedUri
    var selectedScene: String?
        get() = scenario
        set(value) { scenario = value }
    /** The file quota the pick button checks first (QuotaCheckCoroutine). */
    val viewModel: RecordingFileViewModel by viewModels()
    val pickLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        RecordingFilePickCallback(this, 0).onActivityResult(it)
    }

    companion object {
        var errorCode = 0

        /** A copy of the file at [uri] in the cache, for the upload; null when it can't be read. */
        fun getLocalFile(context: Context, uri: Uri): File? = try {
            val file = File(context.cacheDir, "import_" + (uri.lastPathSegment?.substringAfterLast('/') ?: "audio"))
            context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }?.let { file }
        } catch (e: Exception) {
            null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scenario = intent.getStringExtra("transcription_scenario") ?: "通用录音"
    }

    fun getFileName(uri: Uri): String =
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { c ->
            if (c.moveToFirst()) c.getString(0) else null
        }?.takeIf { it.isNotBlank() } ?: uri.lastPathSegment?.substringAfterLast('/') ?: "audio"

    fun getFileSize(uri: Uri): Long =
        contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { c ->
            if (c.moveToFirst()) c.getLong(0) else null
        }?.takeIf { it > 0 } ?: if (uri.scheme == "file") File(uri.path!!).length()
        else contentResolver.openFileDescriptor(uri, "r")?.use { it.statSize } ?: 0L

    /** The title the upload sends: the file's name without its extension. */
    fun getFilePath(uri: Uri) = getFileName(uri).substringBeforeLast('.')

    fun showMessage(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    fun showError(message: String) = showMessage(message)

    fun onFileSelected() {
        title = getFileName(selectedUri!!)
    }

    /** Uploads the chosen file behind a dialog the user cannot dismiss. */
    fun startImport() {
        val dialog = AlertDialog.Builder(this).setTitle("上传中").setMessage("正在上传录音文件...").setCancelable(false).create()
        dialog.show()
        lifecycleScope.launch { RecordingFileUploadTask(this@RecordingFileActivity, dialog).run() }
    }
}
