/*
 * Shows a dialog where the user ticks which folders a note belongs to, then hands the ticked
 * folder ids to UpdateNoteFolderTask. Folders come from the activity's cached list or from
 * loadFolders, and the note's current folder ids come from the note itself or from
 * fetchNoteFolderIds. If there are no folders at all, the user is sent to folder management
 * instead of seeing the dialog. Each folder becomes a checkbox whose state is kept in a
 * BooleanArray with the same indices as validFolders, and saveNoteToFolder reads both when the
 * user confirms.
 */
package app.tasks

import android.app.Dialog
import android.content.Intent
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.solvenia.vv.R
import com.solvenia.vv.data.model.Folder
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.ui.MainActivity
import com.solvenia.vv.ui.knowledge.FolderManagementActivity
import kotlinx.coroutines.launch

/**
 * Builds and shows views, so it has to be called from a coroutine on the main thread.
 */
suspend fun folderDialogCoroutine(message: Note, activity: MainActivity) {
    activity.setLoadingVisible(true)

    // The try/finally hides the loading indicator even when loadFolders throws; the exception
    // still propagates, and no dialog is shown.
    val folders = try {
        if (activity.folders.isNotEmpty()) {
            activity.folders
        } else {
            activity.loadFolders()
        }
    } finally {
        activity.setLoadingVisible(false)
    }
    // With zero folders there is nothing to pick, so the user sees a toast, folder management
    // opens, and the function returns early.
    if (folders.isEmpty()) {
        Toast.makeText(activity, activity.getString(R.string.folder_manage_prompt), Toast.LENGTH_SHORT).show()
        val intent = Intent(activity, FolderManagementActivity::class.java)
        activity.startActivity(intent)
        return
    }

    // 如果 Note 里已经有 folderIds，就直接使用，不再额外请求
    val selectedFolderIds: Set<Long> = if (message.folderIds.isNotEmpty()) {
        message.folderIds.toSet()
    } else {
        // 否则显示 loading 并请求该笔记所属的文件夹
        activity.setLoadingVisible(true)
        // Uses the same finally pattern, so a failed fetch never leaves the loading indicator on
        // screen.
        try {
            activity.fetchNoteFolderIds(message.id)
        } finally {
            activity.setLoadingVisible(false)
        }
    }

    // Folder ids are parsed to Long: "12" becomes 12L, while a non-numeric id becomes null. Such
    // folders still get a checkbox, but it is disabled and never saved.
    val validFolders = folders.map { it to it.id.toLongOrNull() }

    // 2. 加载对话框布局
    val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_folder_selection, null)
    val checkboxContainer = dialogView.findViewById<LinearLayout>(R.id.checkbox_container)
    // 清理容器内可能残留的子视图
    checkboxContainer.removeAllViews()
    val closeButton = dialogView.findViewById<ImageView>(R.id.btn_close_dialog)
    val cancelButton = dialogView.findViewById<MaterialButton>(R.id.btn_cancel)
    val confirmButton = dialogView.findViewById<MaterialButton>(R.id.btn_confirm)
    val titleView = dialogView.findViewById<TextView>(R.id.tv_dialog_title)

    // 设置对话框标题
    titleView.text = activity.getString(R.string.select_folder_title)

    // 3. 动态添加文件夹选项
    val selectedStates = BooleanArray(validFolders.size)
    validFolders.forEachIndexed { index, pair ->
        val id = pair.second
        // A box starts ticked only when its id parsed and the note already belongs to that folder.
        selectedStates[index] = id != null && selectedFolderIds.contains(id)
    }

    val verticalDpGap = 12 // 每行之间垂直间隔，单位 dp

    // 将 dp 转换为像素（运行时根据设备密度计算）
    val density = activity.resources.displayMetrics.density
    // The gap is converted to pixels and truncated, for example 12 dp at density 2.75 gives 33 px.
    val verticalSpacingPx = (verticalDpGap * density).toInt()

    // Create a checkbox for each folder
    validFolders.forEachIndexed { index, item ->
        val (folder, id) = item
        val cb = MaterialCheckBox(
            ContextThemeWrapper(
                activity,
                R.style.Widget_MaterialComponents_CompoundButton_CheckBox
            )
        )
        // params width should match container children width (match_parent) so each row occupies full width
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Only rows after the first get a top margin, so space appears between rows and not above
        // the first one.
        if (index > 0) {
            params.topMargin = verticalSpacingPx
        }
        cb.layoutParams = params
        // For example, "Work" with filteredCount 3 shows as "Work (3)"; a count of zero or less
        // shows the name alone.
        cb.text = if (folder.filteredCount > 0) "${folder.name} (${folder.filteredCount})" else folder.name
        cb.isEnabled = id != null
        cb.isChecked = selectedStates[index]  && id != null // 初始化选中状态
        cb.setTextColor(ContextCompat.getColor(activity, if (cb.isEnabled) R.color.text_primary else R.color.text_secondary))
        // Button tint follows the enabled state
        cb.buttonTintList = ColorStateList.valueOf(ContextCompat.getColor(activity, if (cb.isEnabled) R.color.primary_blue else R.color.border_light))
        // Every toggle writes into the shared selectedStates by index, which is the only state
        // confirm reads. Close and cancel simply drop it.
        cb.setOnCheckedChangeListener { _, isChecked ->
            selectedStates[index] = isChecked
        }
        checkboxContainer.addView(cb)
    }
    if (checkboxContainer.childCount == 0) {
        titleView.text = activity.getString(R.string.folder_manage_prompt)
    }

    val dialog = Dialog(activity)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(dialogView)
    dialog.window?.let { w ->
        androidx.core.app.c_2.z(0, w)
    }
    // 6. 设置对话框宽度
    val width = (activity.resources.displayMetrics.widthPixels * 0.85f).toInt()
    dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)

    // 为自定义视图的按钮设置点击事件
    closeButton.setOnClickListener { dialog.dismiss() }
    cancelButton.setOnClickListener { dialog.dismiss() }
    confirmButton.setOnClickListener {
        saveNoteToFolder(message, validFolders, selectedStates, activity, dialog)
    }

    // 7. 显示对话框
    dialog.show()
}

/** Sends the ticked folders' ids for the note and closes the dialog. */
private fun saveNoteToFolder(note: Note, folders: List<Pair<Folder, Long?>>, selected: BooleanArray, activity: MainActivity, dialog: Dialog) {
    // Keeps the indices whose box is ticked and drops null ids, preserving folder order. For
    // example, ticks [true, false, true] with ids [5, 7, null] send [5].
    val ids = folders.indices.filter { selected[it] }.mapNotNull { folders[it].second }
    dialog.dismiss()
    // The dialog closes before the update starts. The task runs in the activity's lifecycleScope,
    // so it is cancelled if the activity is destroyed.
    activity.lifecycleScope.launch { UpdateNoteFolderTask(activity, note, ids).run() }
}
