/*
 * Displays the granted/denied state of audio recording, storage and phone-state permissions, and
 * lets the user request each one or open the system app-details screen. `onCreate` inflates the
 * layout, sets up the toolbar and binds three included permission item views. Each item gets a
 * button handler and an initial status label. `onResume` rebinds the same three views and
 * recomputes their labels, so changes made in system settings show up when the user returns.
 * `requestPermission` chooses between the system dialog and `openAppSettings`. Storage has its own
 * click and status paths because on Android 11 and later it checks all-files access instead of a
 * runtime permission.
 */
package com.solvenia.vv.ui.privacy

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.solvenia.vv.R
import com.solvenia.vv.databinding.ActivityPrivacySettingsBinding
import com.solvenia.vv.databinding.ItemPermissionBinding
import app.config.ConfigManager
import org.koin.android.ext.android.inject
import privacysettings.PrivacySettingsClickListener

class PrivacySettingsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPrivacySettingsBinding
    /**
     * Koin's `inject` returns a `Lazy`, so the `ConfigManager` instance is resolved on first
     * access of `.value`, not when the activity is created.
     */
    internal val permissionLazy = inject<ConfigManager>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityPrivacySettingsBinding.inflate(layoutInflater)
        // The content view must be set before `setupPermissionItems`, which finds the item views
        // through `binding.root`.
        setContentView(binding.root)

        setupToolbar()
        setupPermissionItems()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        binding.toolbar.setNavigationOnClickListener {
            // Routes the toolbar's up arrow through the back dispatcher, so any registered back
            // callbacks run before the activity finishes.
            onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun setupPermissionItems() {
        // 配置录音权限项
        val recordingItem = ItemPermissionBinding.bind(
            binding.root.findViewById(R.id.item_recording_permission)
        )
        recordingItem.btnGoToSettings.setOnClickListener {
            requestPermission(Manifest.permission.RECORD_AUDIO, "录音权限")
        }
        updatePermissionStatus(recordingItem, Manifest.permission.RECORD_AUDIO, "录音权限", "用于实时录音和录音文件上传")

        // 配置存储权限项
        val storageItem = ItemPermissionBinding.bind(
            binding.root.findViewById(R.id.item_storage_permission)
        )
        // On API 30 and above, a tap either opens app settings or reports that access is already
        // granted. Below that, the tap goes through the normal runtime-permission path with
        // `WRITE_EXTERNAL_STORAGE`.
        storageItem.btnGoToSettings.setOnClickListener {
            // Android 11+ 使用 MANAGE_EXTERNAL_STORAGE 或直接跳转到应用设置
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // 检查是否需要 MANAGE_EXTERNAL_STORAGE 权限
                if (!Environment.isExternalStorageManager()) {
                    openAppSettings()
                } else {
                    Toast.makeText(this, "存储权限已授权", Toast.LENGTH_SHORT).show()
                }
            } else {
                // Android 10 及以下使用 WRITE_EXTERNAL_STORAGE
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储权限")
            }
        }
        updateStoragePermissionStatus(storageItem)

        // 配置电话权限项
        val phoneItem = ItemPermissionBinding.bind(
            binding.root.findViewById(R.id.item_phone_permission)
        )
        phoneItem.btnGoToSettings.setOnClickListener {
            requestPermission(Manifest.permission.READ_PHONE_STATE, "电话权限")
        }
        updatePermissionStatus(phoneItem, Manifest.permission.READ_PHONE_STATE, "电话权限", "用于一键登录（可选）")

        // 行为信息收集点击跳转
        binding.layoutPrivacyAgreement.setOnClickListener(PrivacySettingsClickListener(this, 3))
    }

    /**
     * Fills in the name and description, then sets the status text and its green or red colour
     * from a fresh `checkSelfPermission` call. It can therefore be called again at any time to
     * refresh an item.
     */
    private fun updatePermissionStatus(itemBinding: ItemPermissionBinding, permission: String, permissionName: String, description: String) {
        itemBinding.tvPermissionName.text = permissionName
        itemBinding.tvPermissionDescription.text = description

        val isGranted = ContextCompat.checkSelfPermission(
            this,
            permission
        ) == PackageManager.PERMISSION_GRANTED

        itemBinding.tvPermissionStatus.text = if (isGranted) "已授权" else "未授权"
        itemBinding.tvPermissionStatus.setTextColor(
            ContextCompat.getColor(
                this,
                if (isGranted) R.color.success_green else R.color.error_red
            )
        )
    }

    private fun updateStoragePermissionStatus(itemBinding: ItemPermissionBinding) {
        itemBinding.tvPermissionName.text = "存储权限"
        itemBinding.tvPermissionDescription.text = "用于保存录音文件和文档"

        // From API 30 (R) the status reflects `Environment.isExternalStorageManager()`, which is
        // all-files access, rather than any runtime permission.
        val isGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        }

        itemBinding.tvPermissionStatus.text = if (isGranted) "已授权" else "未授权"
        itemBinding.tvPermissionStatus.setTextColor(
            ContextCompat.getColor(
                this,
                if (isGranted) R.color.success_green else R.color.error_red
            )
        )
    }

    /**
     * Three outcomes are possible. If the permission is already granted, the method toasts and
     * returns. If `shouldShowRequestPermissionRationale` is true, which happens after one plain
     * denial, it shows the system dialog. Otherwise it opens app settings; for example, on a
     * first-ever request the rationale check returns false, so the user goes to settings rather
     * than to the dialog.
     */
    internal fun requestPermission(permission: String, name: String) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "$name 已授权", Toast.LENGTH_SHORT).show()
            return
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            ActivityCompat.requestPermissions(this, arrayOf(permission), 100)
        } else {
            // 否则跳转到应用设置页
            openAppSettings()
        }
    }

    internal fun openAppSettings() {
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The `package:` scheme with this app's own package name targets this app's details
            // page in system settings.
            val uri = Uri.parse("package:$packageName")
            intent.data = uri
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, "无法打开设置页面", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResume() {
        // Runs each time the activity returns to the foreground, picking up permissions changed in
        // the settings screen.
        super.onResume()
        // 刷新权限状态
        val recordingItem = ItemPermissionBinding.bind(
            binding.root.findViewById(R.id.item_recording_permission)
        )
        updatePermissionStatus(recordingItem, Manifest.permission.RECORD_AUDIO, "录音权限", "用于实时录音和录音文件上传")

        val storageItem = ItemPermissionBinding.bind(
            binding.root.findViewById(R.id.item_storage_permission)
        )
        updateStoragePermissionStatus(storageItem)

        val phoneItem = ItemPermissionBinding.bind(
            binding.root.findViewById(R.id.item_phone_permission)
        )
        updatePermissionStatus(phoneItem, Manifest.permission.READ_PHONE_STATE, "电话权限", "用于一键登录（可选）")
    }
}
