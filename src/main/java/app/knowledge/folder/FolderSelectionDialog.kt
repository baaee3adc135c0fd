/*
 * Lets the user choose which folders a note belongs to, in a dialog of checkboxes. show() finds
 * the folder list, works out which folders already hold the note (loading them behind an overlay
 * if the note has none cached), then builds one checkbox per folder. The checkedStatus array, the
 * validFolderIds list and the checkbox rows all share one index per folder. The confirm handler
 * receives that same list and array.
 */
package app.knowledge.folder

import android.app.Dialog
import android.content.res.ColorStateList
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.app.c_2
import androidx.core.content.ContextCompat
import app.tasks.ClickHandler2
import app.tasks.DialogDismissListener2
import app.tasks.SelectionCheckListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.solvenia.vv.R
import com.solvenia.vv.data.model.Folder
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.ui.knowledge.KnowledgeBaseFragment

internal class FolderSelectionDialog(
    private val fragment: KnowledgeBaseFragment,
    private val note: Note
) {

    /**
     * Must run in a coroutine while the fragment is attached, since requireContext throws once it
     * is detached.
     */
    suspend fun show() {
        val adapterFolders = fragment.folderAdapter.currentList
        // Uses the adapter's list first and falls back to the view model's last folder value when
        // the adapter is still empty.
        val folders = adapterFolders.takeIf { list -> list.isNotEmpty() } ?: fragment.viewModel.foldersLive.value.orEmpty()
        // With no folders there is nothing to pick, so folder management opens instead and no
        // dialog is built.
        if (folders.isEmpty()) {
            fragment.openFolderManagement()
            return
        }

        // Cached folder ids on the note skip the load. An empty list triggers a load, shown with
        // an overlay that the finally block hides even if the load throws or is cancelled.
        val existingFolderIds = if (note.folderIds.isNotEmpty()) {
            note.folderIds.toSet()
        } else {
            KnowledgeBaseFragment.setDetailLoadingOverlay(fragment, true)
            try {
                val loadedFolderIds = KnowledgeBaseFragment.loadNoteFolderIds(fragment, note.id)
                loadedFolderIds
            } finally {
                KnowledgeBaseFragment.setDetailLoadingOverlay(fragment, false)
            }
        }
        // Keeps every folder, even one whose id is not numeric (for example "42" gives 42 but
        // "abc" gives null), so indices stay aligned with the checkboxes.
        val validFolderIds = folders.map { folder -> folder to folder.id.toLongOrNull() }
        val dialogView = fragment.layoutInflater.inflate(R.layout.dialog_folder_selection, null)
        val checkboxContainer = dialogView.findViewById<LinearLayout>(R.id.checkbox_container)
        checkboxContainer.removeAllViews()

        val scrollView = dialogView.findViewById<ScrollView>(R.id.folder_scroll)
        scrollView.isVerticalScrollBarEnabled = false

        val titleView = dialogView.findViewById<TextView>(R.id.tv_dialog_title)
        titleView.text = fragment.getString(R.string.select_folder_title)

        // Each folder's starting state is whether its numeric id is among the note's current
        // folders.
        val checkedStatus =
            BooleanArray(validFolderIds.size) { index -> validFolderIds[index].second in existingFolderIds }
        // Converts 6dp to pixels, for example density 2.0 gives 12 px.
        val verticalSpacing = (6 * fragment.resources.displayMetrics.density).toInt()
        val checkboxListeners = mutableListOf<Pair<MaterialCheckBox, SelectionCheckListener>>()

        for (index in validFolderIds.indices) {
            val (folder, folderNumericId) = validFolderIds[index]
            val checkBox = MaterialCheckBox(
                ContextThemeWrapper(
                    fragment.requireContext(),
                    R.style.Widget_MaterialComponents_CompoundButton_CheckBox
                )
            ).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Only boxes after the first get a top gap.
                    if (index > 0) {
                        topMargin = verticalSpacing
                    }
                }
                // 显示带数量的文件夹名称（如 "学习 (2)"）
                text = if (folder.filteredCount > 0) {
                    "${folder.name} (${folder.filteredCount})"
                } else {
                    folder.name
                }
            }
            // The listener is given the shared array and this row's index.
            val listener = SelectionCheckListener(checkedStatus, index, 1)
            // 没有数字ID的文件夹不可选
            val enabled = folderNumericId != null
            checkBox.isEnabled = enabled
            // Disabled boxes always start unchecked, whatever the array holds.
            checkBox.isChecked = enabled && checkedStatus[index]

            val textColorRes = if (enabled) R.color.text_primary else R.color.text_secondary
            val tintColorRes = if (enabled) R.color.primary_blue else R.color.border_light
            checkBox.setTextColor(ContextCompat.getColor(fragment.requireContext(), textColorRes))
            checkBox.buttonTintList = ColorStateList.valueOf(
                ContextCompat.getColor(fragment.requireContext(), tintColorRes)
            )
            // Attached after isChecked is set, so setting the starting state does not fire the
            // listener.
            checkBox.setOnCheckedChangeListener(listener)
            checkboxContainer.addView(checkBox)
            checkboxListeners.add(checkBox to listener)
        }

        if (checkboxContainer.childCount == 0) {
            titleView.text = fragment.getString(R.string.folder_manage_prompt)
        }

        val dialog = Dialog(fragment.requireContext()).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(dialogView)
            window?.let { c_2.z(0, it) }
        }

        // 对话框宽度为屏幕宽度的85%
        val dialogWidth = (fragment.resources.displayMetrics.widthPixels * 0.85f).toInt()
        // Sets the size after setContentView, at 85% of screen width, for example 1080 px gives
        // 918 px.
        dialog.window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

        val btnClose = dialogView.findViewById<ImageView>(R.id.btn_close_dialog)
        val btnCancel = dialogView.findViewById<MaterialButton>(R.id.btn_cancel)
        val btnConfirm = dialogView.findViewById<MaterialButton>(R.id.btn_confirm)

        btnClose.setOnClickListener(DialogDismissListener2(dialog, 3))

        btnCancel.setOnClickListener(DialogDismissListener2(dialog, 4))

        // Confirm passes on the aligned folder list and the checkedStatus array, together with the
        // note, fragment and dialog.
        btnConfirm.setOnClickListener(ClickHandler2(validFolderIds, note, fragment, dialog, checkedStatus))

        // Shown only after every view and listener is wired.
        dialog.show()
    }

}
