package app.document.analysis

import android.net.Uri
import android.util.Log
import com.solvenia.vv.ui.document.DocumentAnalysisActivityNew

/**
 * 检查配额并决定是否上传
 */
internal suspend fun DocumentAnalysisActivityNew.checkQuotaAndUpload(fileUri: Uri) {
    try {
        // 1、获取配额
        val remaining = viewModel.hasRemainingQuota()
        // The branch below uses the value read before this fetch, not the fetched one.
        viewModel.fetchRemainingQuota()

        if (remaining) {
            // 2、有配额，直接上传
            uploadFile(fileUri)
        } else {
            // 3、没有配额，显示提示
            showUploadChooser()
        }
    } catch (e: Exception) {
        // Any exception, even one from uploadFile above, falls back to starting the upload.
        Log.e("DocumentAnalysis", "[配额检查] 检查配额异常", e)
        // 检查失败，仍允许上传
        uploadFile(fileUri)
    }
}
