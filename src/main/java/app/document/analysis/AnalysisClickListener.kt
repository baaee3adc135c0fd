/*
 * Routes a click in DocumentAnalysisActivityNew to one action chosen by the integer given at
 * construction, so one listener class can serve many buttons. Most values pass a fixed label to
 * activity.uploadLink. Value 0 closes the activity, 11 and 12 call onUploadDocumentClick, and 13
 * checks the login state. Any value outside 0 to 18, including a negative one, reaches the else
 * branch and uploads under its label.
 */
package app.document.analysis

import android.content.Intent
import android.view.View
import com.solvenia.vv.R
import com.solvenia.vv.ui.auth.LoginActivity
import com.solvenia.vv.ui.document.DocumentAnalysisActivityNew
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * DocumentAnalysisActivityNew 中各按钮的点击处理，
 * action 决定执行的操作。
 */
class AnalysisClickListener(
    private val activity: DocumentAnalysisActivityNew,
    private val action: Int
) : View.OnClickListener {

    /**
     * clickedView is ignored, so the same listener acts the same way on whichever view it is
     * attached to.
     */
    override fun onClick(clickedView: View?) {
        when (action) {
            0 -> { activity.finish() }
            1 -> { activity.uploadLink("技术方案") }
            2 -> { activity.uploadLink("商业计划书") }
            3 -> { activity.uploadLink("研究报告") }
            4 -> { activity.uploadLink("数据报告") }
            5 -> { activity.uploadLink("论文") }
            6 -> { activity.uploadLink("政策文件") }
            7 -> { activity.uploadLink("市场调研") }
            8 -> { activity.uploadLink("通用分析") }
            // Labels 9 and 10 are read from string resources at click time, so they follow the
            // current locale, unlike the literal labels.
            9 -> { activity.uploadLink(activity.getString(R.string.product_manual)) }
            10 -> { activity.uploadLink(activity.getString(R.string.product_promotion)) }
            // Actions 11 and 12 lead to the same document upload handler.
            11 -> { activity.onUploadDocumentClick() }
            12 -> { activity.onUploadDocumentClick() }
            13 -> {
                val session = activity.session
                // session is read from the activity on each click, and only a logged-out user is
                // sent to LoginActivity.
                if (!session.isLoggedIn()) {
                    activity.startActivity(Intent(activity, LoginActivity::class.java))
                } else {
                    // The quota check runs on the main dispatcher in a new scope, not tied to the
                    // activity.
                    // Left out of the build (README): QuotaCheckCoroutine3 (missing)
                    // CoroutineScope(Dispatchers.Main).launch {
                    //     QuotaCheckCoroutine3(activity).invoke()
                    // }
                }
            }
            14 -> { activity.uploadLink("合同(协议)审查") }
            15 -> { activity.uploadLink("产品设计") }
            16 -> { activity.uploadLink("项目管理") }
            17 -> { activity.uploadLink("财务分析") }
            18 -> { activity.uploadLink("招投标文件") }
            else -> { activity.uploadLink("法律文书") }
        }
    }
}
