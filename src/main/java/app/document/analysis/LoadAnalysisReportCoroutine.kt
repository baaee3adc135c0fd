/*
 * Fetches an analysis detail from the API, stores it on the activity and saves it locally off the
 * main thread before binding it to the screen. The loading indicator wraps the whole call.
 */
package app.document.analysis

import app.voice.DocumentAnalysisSaver
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 加载分析报告
 *
 * @param analysisId 分析 ID
 */
internal suspend fun DocumentAnalysisReportActivity.loadReport(analysisId: String) {
    try {
        // The spinner only shows on first load, so reloading over an existing report happens
        // without it.
        if (analysisResponse == null) setLoadingState(true)

        val response = apiService.getDocumentAnalysisDetail(analysisId)
        if (!response.isSuccessful) {
            showToast("加载失败：${response.message()}")
            return
        }

        val apiResponse = response.body()
        val data = apiResponse?.data
        if (data == null) {
            showToast("未获取到分析数据")
            return
        }

        // 保存后再展示
        analysisResponse = data
        withContext(Dispatchers.IO) {
            DocumentAnalysisSaver(applicationContext, analysisId, data, analysisId).save()
        }

        bindReport(data)
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation propagates instead of surfacing as a failure toast.
        throw e
    } catch (e: Exception) {
        showToast("加载失败：${e.message}")
    } finally {
        setLoadingState(false)
    }
}
