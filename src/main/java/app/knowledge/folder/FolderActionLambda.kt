/*
 * Runs the folder screen's callbacks, one kind per instance: editing or deleting a chosen folder,
 * showing a status message, toggling the loading overlay, or creating a folder by name. invoke
 * casts its argument to the type that kind expects, so a wrong type throws ClassCastException.
 * Folder kinds go through onFolderChosen, which opens either the rename dialog or a delete
 * confirmation. Creation runs CreateFolderAction in the view model's coroutine scope.
 */
package app.knowledge.folder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.viewModelScope
import app.tasks.ClickHandler
import app.tasks.DialogDismissListener
import app.viewmodel.tasks.CreateFolderAction
import com.google.android.material.button.MaterialButton
import com.solvenia.vv.R
import com.solvenia.vv.data.model.Folder
import com.solvenia.vv.service.ActionDispatchLambda
import com.solvenia.vv.ui.knowledge.FolderManagementActivity
import kotlinx.coroutines.launch

// kind picks the callback: 0 edit folder, 1 delete folder, 2 status message, 3 progress, else create folder
class FolderActionLambda(
    val activity: FolderManagementActivity,
    val kind: Int
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> onFolderChosen(p1 as Folder)
            // Both folder kinds share onFolderChosen, which branches on kind a second time.
            1 -> onFolderChosen(p1 as Folder)
            2 -> {
                // A null or blank message is skipped. After a toast, statusData is reset to null
                // so the same message is not shown twice.
                val msg = p1 as String?
                if (!msg.isNullOrBlank()) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                    activity.viewModel.statusData.value = null
                }
            }
            3 -> {
                // The argument is cast to a non-null Boolean. True shows the overlay, and false
                // removes it with GONE.
                val value = p1 as Boolean
                activity.binding.loadingOverlay.visibility = if (value) View.VISIBLE else View.GONE
            }
            else -> {
                val folderName = p1 as String
                // Launched in viewModelScope, so creation is tied to the view model's lifetime
                // rather than the activity's.
                activity.viewModel.viewModelScope.launch {
                    CreateFolderAction(activity.viewModel, folderName).createFolder()
                }
            }
        }
    }

    fun onFolderChosen(folder: Folder) {
        when (kind) {
            0 -> {
                // Prefills the dialog with the folder's current name. The submitted text goes to
                // an ActionDispatchLambda built for this folder.
                activity.showCategoryDialog(
                    R.string.category_edit_title,
                    R.string.category_save_action,
                    folder.name,
                    ActionDispatchLambda(activity, folder, 3)::invoke
                )
            }
            else -> {
                // Default folders stop here with a toast, and no dialog is shown.
                if (folder.isDefault) {
                    Toast.makeText(activity, "默认文件夹不能删除", Toast.LENGTH_SHORT).show()
                    return
                }
                val dialogView = activity.layoutInflater.inflate(R.layout.dialog_delete_note, null)
                // The width is 85% of the screen, so 1080 px gives 918 px. It is applied as the
                // view's minimum width, as its layout width and, after show(), as the window size.
                val dialogWidth = (activity.resources.displayMetrics.widthPixels * 0.85f).toInt()
                dialogView.minimumWidth = dialogWidth
                val layoutParams = dialogView.layoutParams ?: ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.width = dialogWidth
                dialogView.layoutParams = layoutParams
                dialogView.findViewById<TextView>(R.id.tv_title).text = activity.getString(R.string.category_delete_title)
                dialogView.findViewById<TextView>(R.id.tv_content).text = activity.getString(R.string.category_delete_message, folder.name)
                val dialog = AlertDialog.Builder(activity)
                    .setView(dialogView)
                    .setCancelable(true)
                    .create()
                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                // The cancel and confirm buttons both receive the dialog. The confirm handler also
                // gets the folder being deleted.
                dialogView.findViewById<MaterialButton>(R.id.btn_cancel).setOnClickListener(
                    DialogDismissListener(dialog, 3)
                )
                dialogView.findViewById<MaterialButton>(R.id.btn_confirm).apply {
                    setText(R.string.delete)
                    setOnClickListener(ClickHandler(activity, folder, 8, dialog))
                }
                dialog.show()
                // Done after show() so this width is the one the dialog window ends up with.
                dialog.window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
    }
}
