/*
 * After upload, shows 100%, waits a second and starts analysis with the stored type or the
 * default. It then posts a runnable to advance local progress.
 */
package app.document.analysis

import android.net.Uri
import com.solvenia.vv.ui.document.DocumentUploadProgressActivity
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref

internal suspend fun DocumentUploadProgressActivity.onUploadComplete(fileUri: Uri) {
    // 1、显示文档上传完毕，文档分析即将开始
    updateProgress(100, "上传完成，正在开始分析...")
    uploading = false

    delay(1000)

    // 2、 启动后台分析任务
    // 使用已存储的分析类型
    val type: String = analysisType ?: "通用分析"
    viewModel.startAnalysis(fileUri.toString(), type)

    // 3、启动本地进度更新
    val progressCounter = Ref.IntRef()
    // The IntRef starts at 0 and is passed in, so the runnable shares this mutable counter.
    val progressUpdateRunnable = UploadProgressRunnable(progressCounter, this)
    handler.post(progressUpdateRunnable)
}
