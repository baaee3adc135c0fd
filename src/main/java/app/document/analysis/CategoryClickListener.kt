/*
 * Turns a click on one of several views into an action on DocumentAnalysisActivity, using an index
 * fixed when the listener is built: it closes the page, starts analysis, or selects an analysis
 * type by its Chinese label.
 */
package app.document.analysis

import android.view.View
import com.solvenia.vv.ui.document.DocumentAnalysisActivity

/**
 * index 决定点击处理：0 关闭页面，6、7 开始分析，其余选择对应的分析类型。
 */
class CategoryClickListener(
    val activity: DocumentAnalysisActivity,
    val index: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Indexes 6 and 7 behave the same. Any index outside 0–13, negatives included, falls to
        // the else branch and selects "技术方案".
        when (index) {
            0 -> activity.finish()
            1 -> activity.selectAnalysisType("商业计划书")
            2 -> activity.selectAnalysisType("研究报告")
            3 -> activity.selectAnalysisType("政策文件")
            4 -> activity.selectAnalysisType("市场调研")
            5 -> activity.selectAnalysisType("通用分析")
            6 -> activity.startAnalysis()
            7 -> activity.startAnalysis()
            8 -> activity.selectAnalysisType("合同(协议)审查")
            9 -> activity.selectAnalysisType("产品设计")
            10 -> activity.selectAnalysisType("项目管理")
            11 -> activity.selectAnalysisType("财务分析")
            12 -> activity.selectAnalysisType("招投标文件")
            13 -> activity.selectAnalysisType("法律文书")
            else -> activity.selectAnalysisType("技术方案")
        }
    }
}
