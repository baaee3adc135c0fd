/*
 * Confirms the chosen analysis type for a scenario. It shows a status and spinner, then sends the
 * confirmation on the IO dispatcher through ConfirmScenarioCoroutine. On success it records the
 * type and calls onAnalysisConfirmed; otherwise it clears the activity's confirmed flag and hides
 * the spinner.
 */
package app.document.analysis

import android.util.Log
import android.view.View
import android.widget.Toast
import com.solvenia.vv.ui.document.DocumentAnalysisProgressActivity
import kotlinx.coroutines.Dispatchers

class ConfirmAnalysisTypeCoroutine(
        val activity: DocumentAnalysisProgressActivity,
        val analysisType: String,
        val scenarioId: String
        )  {
              suspend operator fun invoke() {
        try {
            // 显示确认提示
            activity.binding.tvStatus.setText("已确认分析类型，继续分析中...")
            activity.binding.loadingIndicator.setVisibility(View.VISIBLE)

            // 调用确认 API
            val response = kotlinx.coroutines.withContext(Dispatchers.IO) {
                ConfirmScenarioCoroutine(activity, scenarioId, analysisType)()
            }

            // Both the HTTP status and the body's own success flag must hold. A null body counts
            // as failure, because the safe call then gives null rather than true.
            if (response.isSuccessful && response.body()?.isSuccess() == true) {
                // 确认成功，更新 UI 继续分析
                activity.analysisType = analysisType
                activity.onAnalysisConfirmed()
            } else {
                Toast.makeText(activity, "确认失败，请重试", Toast.LENGTH_SHORT).show()
                activity.confirmed = false
                activity.binding.loadingIndicator.setVisibility(View.GONE)
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of being shown as a network
            // error by the general catch below.
            throw e
        } catch (e: Exception) {
            Log.e("DocumentAnalysisProgress", "[进度页面] 确认分析类型异常", e)
            Toast.makeText(activity, "网络异常，请重试", Toast.LENGTH_SHORT).show()
            activity.confirmed = false
            activity.binding.loadingIndicator.setVisibility(View.GONE)
        }
    }
      }
