/*
 * One callback class serves as four listeners, selected by mode. Mode 0 forwards a numeric
 * progress, 1 maps a step number to a label, 2 handles completion, and any other mode shows an
 * error dialog. The argument is cast to Int, Boolean or String according to mode, so each listener
 * must get values of that type or the cast throws.
 */
package app.document.analysis

import android.content.Context
import android.content.Intent
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import com.solvenia.vv.ui.document.DocumentUploadProgressActivity

class DocumentUploadProgressCallback(
        val activity: DocumentUploadProgressActivity,
        val mode: Int
        )  : (Any?) -> Unit {
          operator override fun invoke(p1: Any?) {
              when (mode) {
                  0 -> {
                      val progress = p1 as Int
                      val statusMessage = ""
                      // The progress goes through with an empty status message.
                      activity.updateProgress(progress, statusMessage)
                  }
                  1 -> {
                      val currentStep = p1 as Int
                      val stepNames = arrayOf("文档解析", "内容分析", "生成报告", "完成分析")
                      // Steps are 1-based: step 1 shows the first name and step 4 the last. A
                      // value of 0, 5 or any negative number falls back to the generic label.
                      val stepName = if (currentStep >= 1 && currentStep <= stepNames.size) stepNames[currentStep - 1] else "分析中..."
                      activity.binding.tvStepName.text = stepName
                  }
                  2 -> {
                      val success = p1 as Boolean
                      if (success) {
                          // 设置标记，通知报告页面需要刷新
                          val prefs = activity.getSharedPreferences("refresh_flags", Context.MODE_PRIVATE)
                          // The flag is written before the report page is started; apply saves it
                          // asynchronously.
                          prefs.edit().putBoolean("needs_refresh", true).apply()
              
                          // 分析完成，跳转到报告页
                          val intent = Intent(activity, DocumentAnalysisReportActivity::class.java).apply {
                              // The URI is passed as a string, or as null when the activity has
                              // none.
                              putExtra("file_uri", activity.fileUri?.toString())
                              putExtra("analysis_type", activity.analysisType)
                          }
                          activity.startActivity(intent)
                          // Finishing removes the progress page from the back stack. A false
                          // result skips all of this.
                          activity.finish()
                      }
                  }
                  else -> {
                      val errorMessage = p1 as String
                      activity.showErrorDialog(errorMessage)
                  }
              }
          }
      }
