package app.document.analysis

import android.view.View
import app.voice.DialogHelper
import app.login.ActivityNavigationAction
import com.solvenia.vv.ui.document.DocumentAnalysisProgressActivity

/**
 * DocumentAnalysisProgressActivity 中各按钮的点击处理，
 * action 决定执行的操作。
 */
class ProgressClickListener(
    private val activity: DocumentAnalysisProgressActivity,
    private val action: Int
) : View.OnClickListener {

    /**
     * Actions 1, 2, 5 and any unlisted value call handlePrimaryAction; 3 calls
     * handleSecondaryAction; 4 shows the quota dialog, whose upgrade button opens the membership page.
     */
    override fun onClick(clickedView: View?) {
        when (action) {
            0 -> activity.finish()
            1 -> activity.handlePrimaryAction()
            2 -> activity.handlePrimaryAction()
            3 -> activity.handleSecondaryAction()
            4 -> {
                DialogHelper.showUploadChooser(activity) { ActivityNavigationAction(activity, 2)() }
            }
            5 -> activity.handlePrimaryAction()
            else -> activity.handlePrimaryAction()
        }
    }
}
