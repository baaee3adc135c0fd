/*
 * Runs one document upload screen: it reads the file URI and analysis type from the launching
 * intent, shows the file's icon, then starts an upload coroutine tied to the activity lifecycle.
 * Progress reaches the screen through updateProgress, which sets the bar, the percent text and the
 * status line, and maps the percent to a step number in the ViewModel. Four LiveData streams are
 * observed through callbacks that hold this activity. The uploading flag decides whether the back
 * button asks for confirmation first, and errors go to a dialog that blocks dismissal until retry
 * or cancel is chosen.
 */
package com.solvenia.vv.ui.document

import android.app.AlertDialog
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.document.analysis.DocumentUploadProgressCallback
import app.document.analysis.UploadDialogClickListener
import app.document.analysis.UploadProgressCoroutine
import app.tasks.ObserverFunctionWrapper
import app.voice.QuotaManager
import com.solvenia.vv.R
import com.solvenia.vv.databinding.ActivityDocumentUploadProgressBinding
import com.solvenia.vv.ui.viewmodel.DocumentAnalysisProgressViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 文档上传进度页面Activity（Kotlin版本）
 * 
 * 功能说明：
 * - 显示文档上传进度页面
 * - 整合ViewModel进度监听功能，支持实时进度更新
 * - 支持用户取消和错误处理
 */
class DocumentUploadProgressActivity : AppCompatActivity() {
    
    /**
     * Assigned in onCreate; reading it earlier throws because it is lateinit.
     */
    lateinit var binding: ActivityDocumentUploadProgressBinding
    lateinit var viewModel: DocumentAnalysisProgressViewModel
    
    /**
     * Stays null when the intent has no "file_uri" extra, which makes startUpload show an error
     * instead of uploading.
     */
    var fileUri: Uri? = null
    var analysisType: String? = null
    /**
     * Set to true in startUpload; the back button reads it to decide whether to confirm before
     * finishing.
     */
    var uploading: Boolean = false
    
    /**
     * Bound to the main looper; onDestroy clears all of its pending callbacks and messages so none
     * runs after the activity is gone.
     */
    val handler = Handler(Looper.getMainLooper())

    companion object {
        /**
         * 默认进度值
         */
        private const val DEFAULT_PROGRESS = 0
    }

    /**
     * 格式化文件大小显示
     */
    fun formatFileSize(fileSize: Long): String {
        // Each unit uses integer division, so values are truncated: 1536 gives "1KB" and 5,000,000
        // gives "4MB".
        return when {
            fileSize < 1024 -> "${fileSize}B"
            fileSize < 1024 * 1024 -> "${fileSize / 1024}KB"
            fileSize < 1024 * 1024 * 1024 -> "${fileSize / (1024 * 1024)}MB"
            else -> "${fileSize / (1024 * 1024 * 1024)}GB"
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDocumentUploadProgressBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        // The order matters: initData fills fileUri, analysisType and viewModel, which the later
        // steps read, and startUpload runs last because updateProgress needs binding and
        // viewModel.
        initData()
        initViews()
        observeViewModel()
        startUpload()
    }
    
    /**
     * 初始化数据
     */
    private fun initData() {
        val fileUriString = intent.getStringExtra("file_uri")
        if (fileUriString != null) {
            fileUri = Uri.parse(fileUriString)
        }
        analysisType = intent.getStringExtra("analysis_type")
        
        // 初始化ViewModel
        viewModel = ViewModelProvider(this).get(DocumentAnalysisProgressViewModel::class.java)
        
        val quotaManager = QuotaManager(this)
    }
    
    /**
     * 初始化视图
     */
    private fun initViews() {
        // 设置UI内容
        binding.tvAnalysisType.text = analysisType ?: "通用分析"
        
        // 根据文件类型设置图标
        fileUri?.let { uri ->
            var fileName = ""
            try {
                // An empty cursor makes getString throw, and the catch below absorbs that, so the
                // name stays empty.
                val cursor = contentResolver.query(uri, null, null, null, null)
                if (cursor != null) {
                    fileName = cursor.use {
                        val nameIndex = it.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
                        if (nameIndex >= 0) {
                            it.moveToFirst()
                            it.getString(nameIndex) ?: ""
                        } else {
                            ""
                        }
                    }
                }
            } catch (e: Exception) {
                // 读取文件名失败时使用默认图标
            }
            
            // The extension is lowercased, so "Report.PDF" gives "pdf"; a name with no dot gives
            // "" and falls to the else branch.
            val fileExt = fileName.substringAfterLast('.', "").lowercase()
            val iconRes = when (fileExt) {
                "pdf" -> R.drawable.ic_document
                "doc", "docx" -> R.drawable.ic_document
                "ppt", "pptx" -> R.drawable.ic_document
                "xls", "xlsx" -> R.drawable.ic_document
                "txt" -> R.drawable.ic_document
                else -> R.drawable.ic_document
            }
            binding.ivDocumentIcon.setImageResource(iconRes)
        }
        
        // 设置返回/取消按钮
        binding.ivBack.setOnClickListener {
            // The negative button passes a null listener, so it only dismisses the dialog and the
            // upload goes on.
            if (uploading) {
                // 上传中，显示确认对话框
                AlertDialog.Builder(this)
                    .setTitle("确认取消")
                    .setMessage("上传正在进行中，确定要取消吗？")
                    .setPositiveButton("确定") { _, _ ->
                        finish()
                    }
                    .setNegativeButton("继续", null)
                    .show()
            } else {
                finish()
            }
        }

    }
    
    /**
     * 观察ViewModel数据变化
     */
    private fun observeViewModel() {
        // 观察进度数据
        viewModel.progressView.observe(this, ObserverFunctionWrapper(9, DocumentUploadProgressCallback(this, 0)))
        
        // 观察步骤数据
        viewModel.stepView.observe(this, ObserverFunctionWrapper(9, DocumentUploadProgressCallback(this, 1)))
        
        // 观察完成数据
        viewModel.completedView.observe(this, ObserverFunctionWrapper(9, DocumentUploadProgressCallback(this, 2)))
        
        // 观察错误数据
        viewModel.errorView.observe(this, ObserverFunctionWrapper(9, DocumentUploadProgressCallback(this, 3)))
    }
    
    /**
     * 开始上传
     */
    fun startUpload() {
        val uri = fileUri
        if (uri != null) {
            uploading = true
            updateProgress(DEFAULT_PROGRESS, "准备上传...")
            // Runs on the IO dispatcher inside lifecycleScope, so finishing the activity cancels
            // the upload coroutine.
            lifecycleScope.launch(Dispatchers.IO, block = UploadProgressCoroutine(this, uri, null))
        } else {
            Log.e("DocumentUpload", "[前端上传]文件不存在，退出流程")
            showErrorDialog("文件不存在")
        }
    }
    
    /**
     * 显示错误对话框
     */
    fun showErrorDialog(message: String) {
        // Not cancelable, so the user has to pick retry or cancel; both choices go to listeners
        // that hold this activity.
        AlertDialog.Builder(this)
            .setTitle("错误")
            .setMessage(message)
            .setPositiveButton("重试", UploadDialogClickListener(this, 0))
            .setNegativeButton("取消", UploadDialogClickListener(this, 1))
            .setCancelable(false)
            .show()
    }
    
    /**
     * 更新进度
     */
    fun updateProgress(progress: Int, message: String) {
        // Touches views and calls setValue, so it has to run on the main thread even when progress
        // comes from the IO coroutine.
        binding.progressBar.progress = progress
        binding.tvProgressPercentage.text = "$progress%"
        
        // An empty message keeps the previous status text and only updates the numbers.
        if (message.isNotEmpty()) {
            binding.tvStatus.text = message
        }
        
        // 更新步骤显示
        when {
            // Maps quarters of the range to steps: 0–24 gives 1, 25–49 gives 2, 50–74 gives 3, and
            // 75 or more gives 4; for example, 60 gives step 3.
            progress < 25 -> {
                viewModel.stepData.setValue(1)
            }
            progress < 50 -> {
                viewModel.stepData.setValue(2)
            }
            progress < 75 -> {
                viewModel.stepData.setValue(3)
            }
            else -> {
                viewModel.stepData.setValue(4)
            }
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }
}
