/*
 * Routes taps on the knowledge base screen to the fragment, choosing the behaviour by the integer
 * action fixed at construction. Most actions forward to one fragment or view model call. Action 3
 * builds a sort sheet, and any action above 12 builds the custom time range dialog. That dialog
 * keeps its working range in two Ref holders, which are shared by both date field listeners and
 * the confirm listener, so every picker edit is what confirm receives. The view model's dates are
 * only read here, to seed those holders.
 */
package app.knowledge.folder

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.tasks.ActionClickListener
import app.tasks.DialogDismissListener
import com.google.android.material.snackbar.a_2
import app.viewmodel.tasks.ContentFilter
import app.viewmodel.tasks.DateFilter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.solvenia.vv.R
import com.solvenia.vv.ui.knowledge.KnowledgeBaseFragment
import kotlin.jvm.internal.Ref
import util.ToStringHelper
import java.time.LocalDate

// 知识库页面的点击事件，按 action 分发
class KnowledgeBaseClickListener(
    private val fragment: KnowledgeBaseFragment,
    private val action: Int,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                // Offline, notes come from local storage. Online, a refresh starts only when
                // neither loading nor loading-more is running, so repeated taps don't stack loads;
                // a null LiveData value counts as not loading.
                // No network monitor or local note store stands in this build: the online branch only.
                if (fragment.viewModel.isRefreshing.value != true &&
                    fragment.viewModel.isLoadingMore.value != true
                ) {
                    fragment.viewModel.reloadTodoGroups()
                }
            }
            1 -> fragment.openFolderManagement()
            2 -> fragment.openFolderManagement()
            3 -> {
                val dialog = BottomSheetDialog(fragment.requireContext())
                // Inflated without a parent, so the root view gets no layout params from the XML.
                val sheetView = fragment.layoutInflater.inflate(R.layout.dialog_sort_options, null)
                // Each option's listener receives the sheet so that it can dismiss the sheet after
                // applying its order.
                sheetView.findViewById<View>(R.id.sort_latest_modified)
                    .setOnClickListener(SortOptionClickListener(fragment, dialog, 0))
                sheetView.findViewById<View>(R.id.sort_latest_created)
                    .setOnClickListener(SortOptionClickListener(fragment, dialog, 1))
                dialog.setContentView(sheetView)
                // design_bottom_sheet is the Material container inside the dialog window; clearing
                // its background leaves only the inflated layout's own drawing visible.
                dialog.window?.findViewById<View>(R.id.design_bottom_sheet)
                    ?.setBackgroundResource(android.R.color.transparent)
                dialog.show()
            }
            // Going through the activity's back dispatcher lets any registered back callbacks run
            // before the default back handling.
            4 -> fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
            5 -> fragment.setCategoryFilter(ContentFilter.ALL)
            6 -> fragment.setCategoryFilter(ContentFilter.TODO)
            7 -> fragment.setCategoryFilter(ContentFilter.VOICE)
            8 -> fragment.setCategoryFilter(ContentFilter.DOCUMENT)
            // Only "all" forces the reset to ALL; the preset ranges toggle.
            9 -> fragment.applyTimeFilter(DateFilter.ALL, forceReset = true)
            10 -> fragment.applyTimeFilter(DateFilter.TODAY, forceReset = false)
            11 -> fragment.applyTimeFilter(DateFilter.LAST_7_DAYS, forceReset = false)
            12 -> fragment.applyTimeFilter(DateFilter.THIS_MONTH, forceReset = false)
            else -> {
                // The dialog is skipped while the fragment is detached, because requireContext and
                // resources would throw.
                if (fragment.isAdded) {
                    val dialogView = LayoutInflater.from(fragment.requireContext())
                        .inflate(R.layout.dialog_time_range_filter, null)
                    // 弹窗宽度为屏幕宽度的 85%
                    val width = (fragment.resources.displayMetrics.widthPixels * 0.85f).toInt()
                    dialogView.minimumWidth = width
                    val layoutParams = dialogView.layoutParams
                    // A parentless inflated root normally has null params, so width and a
                    // WRAP_CONTENT (-2) height go through ToStringHelper.setLayoutSize. Otherwise
                    // the existing params are widened and reassigned, so the view lays out again.
                    if (layoutParams == null) {
                        ToStringHelper.setLayoutSize(width, -2, dialogView)
                    } else {
                        layoutParams.width = width
                        dialogView.layoutParams = layoutParams
                    }
                    val startView = dialogView.findViewById<TextView>(R.id.tv_start_date)
                    val endView = dialogView.findViewById<TextView>(R.id.tv_end_date)
                    val resetView: View = dialogView.findViewById<TextView>(R.id.tv_reset_range)
                    val cancelButton: View = dialogView.findViewById<MaterialButton>(R.id.btn_cancel)
                    val confirmButton: View = dialogView.findViewById<MaterialButton>(R.id.btn_confirm)
                    val viewModel = fragment.viewModel
                    val (initialStart, initialEnd) = viewModel.startDate to viewModel.endDate
                    // Ref holders give the date field listeners and the confirm listener one
                    // mutable range that is changed in place.
                    val startDate = Ref.ObjectRef<LocalDate?>()
                    startDate.element = initialStart
                    val endDate = Ref.ObjectRef<LocalDate?>()
                    endDate.element = initialEnd
                    // 未设置完整范围时默认最近 7 天
                    if (startDate.element == null || endDate.element == null) {
                        endDate.element = LocalDate.now()
                        startDate.element = endDate.element?.minusDays(6L)
                    }
                    startView.setOnClickListener(
                        DateFieldClickListener(fragment, startDate, endDate, startView, endView, 0)
                    )
                    // The holders are passed in swapped order to match action 1 of
                    // DateFieldClickListener, which writes its first holder as the end date.
                    endView.setOnClickListener(
                        DateFieldClickListener(fragment, endDate, startDate, startView, endView, 1)
                    )
                    val dialog = AlertDialog.Builder(fragment.requireContext())
                        .setView(dialogView)
                        .setCancelable(true)
                        .create()
                    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                    resetView.setOnClickListener(a_2(fragment, dialog, 12))
                    cancelButton.setOnClickListener(DialogDismissListener(dialog, 6))
                    confirmButton.setOnClickListener(ActionClickListener(startDate, endDate, fragment, dialog, 4))
                    // The labels are filled before show, so the dialog opens already displaying
                    // the seeded range.
                    KnowledgeBaseFragment.updateTimeRangeLabels(startView, endView, fragment, startDate, endDate)
                    dialog.show()
                    // The window is given the same 85% width, with a wrap-content height, once the
                    // dialog has been shown.
                    dialog.window?.setLayout(width, -2)
                }
            }
        }
    }
}
