/*
 * Lets a logged-in user list, create, rename and delete folders, shown to the user as categories.
 * onCreate sends a logged-out user to LoginActivity. Otherwise it wires the list adapter, whose
 * rename and delete callbacks open dialogs here, and observes three view model streams: the folder
 * list, a loading flag and error messages. Every change goes through the view model, and the
 * screen updates only through those observers. showCategoryDialog is the one text-input dialog,
 * used both for creating and for renaming.
 */
package com.solvenia.vv.ui.knowledge

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.button.MaterialButton
import com.solvenia.vv.R
import com.solvenia.vv.data.model.Folder
import com.solvenia.vv.databinding.ActivityFolderManagementBinding
import com.solvenia.vv.ui.adapters.FolderManagementAdapter
import com.solvenia.vv.ui.auth.LoginActivity
import com.solvenia.vv.ui.viewmodel.FolderManagementViewModel
import app.voice.AuthTokenStore

class FolderManagementActivity : AppCompatActivity() {

    lateinit var binding : ActivityFolderManagementBinding
    lateinit var viewModel: FolderManagementViewModel
    lateinit var folderAdapter : FolderManagementAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The login check runs before anything is inflated, so a logged-out user never sees this
        // layout. The early return leaves binding, viewModel and folderAdapter unassigned, a state
        // onDestroy still has to survive.
        if (!AuthTokenStore.Companion.getInstance(this).isLoggedIn()) {
            val intent = Intent(this, LoginActivity::class.java)
            // The fully qualified class name is passed under "return_to_activity" so the login
            // screen can reopen this screen.
            intent.putExtra("return_to_activity", FolderManagementActivity::class.java.getName())
            startActivity(intent)
            finish()
            return
        }
        binding = ActivityFolderManagementBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())

        viewModel = ViewModelProvider(this).get(FolderManagementViewModel::class.java)

        // The callbacks are positional: the first handles rename and the second handles delete, so
        // swapping them swaps the actions.
        folderAdapter = FolderManagementAdapter(
            { folder -> showRenameDialog(folder) },
            { folder -> showDeleteDialog(folder)  }
        )

        val binding_ = binding
        binding.rvFolders.setLayoutManager(LinearLayoutManager(this))
        binding.rvFolders.setAdapter(folderAdapter)

        binding_.ivBack.setOnClickListener { finish() }
        // The toolbar icon and the button below both open the same create dialog.
        binding_.ivAddCategory.setOnClickListener {
            showCategoryDialog(R.string.dialog_title_add_category, R.string.action_create, null) { name ->
                viewModel.createFolder(name)
            }
        }
        binding_.btnAddCategory.setOnClickListener {
            showCategoryDialog(R.string.dialog_title_add_category, R.string.action_create, null) { name ->
                viewModel.createFolder(name)
            }
        }


        viewModel.folderListView.observe(this) { folders ->
            folderAdapter.submitList(folders)
            // The empty-state view is shown for a null list as well as an empty one.
            binding.emptyStateContainer.visibility =
                if (folders.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
        // Comparing with true treats a null value as not loading, so the overlay is hidden.
        viewModel.statusView.observe(this) { isLoading ->
            binding.loadingOverlay.visibility = if (isLoading == true) View.VISIBLE else View.GONE
        }

        // Null or empty messages are skipped, so clearing the error does not show a blank toast.
        viewModel.errorView.observe(this) { message ->
            if (!message.isNullOrEmpty()) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
        }

        // The first load starts only after the observers are attached, so its results reach the
        // adapter and the overlay.
        viewModel.refreshFolders()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // If onCreate returned early, accessing binding throws. The catch below logs that
            // instead of crashing the teardown.
            if ((::folderAdapter.isInitialized)) {
                binding.rvFolders.setAdapter(null)
            }
            binding.ivBack.setOnClickListener(null)
            binding.ivAddCategory.setOnClickListener(null)
            binding.btnAddCategory.setOnClickListener(null)
            binding.getRoot().clearAnimation()
        } catch (e: Exception) {
            Log.e("FolderManagementActivity", "清理资源失败", e)
        }
    }

    private fun showRenameDialog(folder: Folder) {
        // The field is prefilled with the folder name, and the confirmed text is passed to
        // updateFolder.
        showCategoryDialog(R.string.dialog_title_edit_category, R.string.action_save,  folder.name) { description ->
            viewModel.updateFolder(folder, description)
        }
    }

    /**
     * The folder's name is used only in the message text, and deletion is requested by the
     * folder's id.
     */
    private fun showDeleteDialog(folder: Folder) {
        AlertDialog.Builder(this)
            .setTitle(R.string.dialog_title_delete_category)
            .setMessage(getString(R.string.dialog_message_delete_category, *arrayOf<Any?>(folder.name)))
            .setPositiveButton(R.string.action_delete, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    viewModel.deleteFolder(folder.id)
                }
            })
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    /**
     * Builds a dialog from a custom layout. It calls onConfirm only with non-blank trimmed text
     * and then closes. initialName null means create mode with an empty field.
     */
    fun showCategoryDialog(
        @StringRes titleRes: Int,
        @StringRes confirmRes: Int,
        initialName: String?,
        onConfirm: (String) -> Unit
    ) {
        val dialogView = getLayoutInflater().inflate(R.layout.dialog_category_input, null as ViewGroup?)
        val tvTitle = dialogView.findViewById<TextView>(R.id.tv_dialog_title)
        val etName = dialogView.findViewById<EditText>(R.id.et_folder_name)
        val btnCancel = dialogView.findViewById<MaterialButton>(R.id.btn_cancel)
        val btnConfirm = dialogView.findViewById<MaterialButton>(R.id.btn_confirm)


        tvTitle.setText(titleRes)
        btnConfirm.setText(confirmRes)
        etName.setHint(getString(R.string.category_name_hint))

        if (initialName != null) {
            etName.setText(initialName)
            // Places the cursor after the prefilled name so the user can edit from the end.
            etName.setSelection(initialName.length)
        }

        // Dialog takes 85% of the screen width
        val dialogWidth = (getResources().getDisplayMetrics().widthPixels * 0.85f).toInt()

        // For example, a 1080-pixel-wide display gives a dialog width of 918 pixels.
        dialogView.setMinimumWidth(dialogWidth)
        val layoutParams = dialogView.getLayoutParams()
        // The view was inflated without a parent, so it may have no layout params yet.
        if (layoutParams == null) {
            dialogView.setLayoutParams(ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT))
        } else {
            layoutParams.width = dialogWidth
            dialogView.setLayoutParams(layoutParams)
        }

        val dialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .setCancelable(true)
            .create()

        val window = dialog.getWindow()
        // A transparent window background lets only the inflated layout's own background show.
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        btnCancel.setOnClickListener { dialog.dismiss() }

        btnConfirm.setOnClickListener {
            val name = etName.text.toString().trim()
            // Whitespace-only input trims to empty, so a hint toast appears and the dialog stays
            // open.
            if (name.isEmpty()) {
                Toast.makeText(this, getString(R.string.category_name_hint), Toast.LENGTH_SHORT).show()
            } else {
                onConfirm(name)
                dialog.dismiss()
            }
        }

        dialog.show()

        // The width is applied again after show(), because the size the shown window actually uses
        // is set at that point.
        val dialogWindow = dialog.getWindow()
        if (dialogWindow != null) {
            dialogWindow.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    companion object {
        const val DEFAULT_MODE : Int = 0
    }
}
