package app.voice

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import android.provider.Settings
import app.dialog.PermissionGuideDialog
import app.dialog.PermissionRequestDialog
import app.dialog.PermissionType
import app.dialog.QuotaType
import app.dialog.QuotaWarningDialog
import app.dialog.TodoAlarmDialog
import app.dialog.TodoEditDialog
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.model.AppVersionConfig
import kotlinx.coroutines.launch

/** Dialogs and checks shared by the screens (only the start path's part so far). */
object DialogHelper {
    // The version the About screen shows
    private const val APP_VERSION = "1.0.6"

    /** Checks at start that the app is current (GET v2/app/version), offering the update if not. */
    @JvmStatic
    fun runStartupChecks(activity: AppCompatActivity, api: QuickNoteApiService) {
        activity.lifecycleScope.launch { VersionChecker(api, activity, null).check() }
    }

    /** True when [latestVersion] is above this app's version, compared part by part (1.0.10 > 1.0.6). */
    @JvmStatic
    fun hasNewVersion(latestVersion: String): Boolean {
        val latest = latestVersion.trim().split(".").map { it.toIntOrNull() ?: 0 }
        val current = APP_VERSION.split(".").map { it.toInt() }
        for (i in 0 until maxOf(latest.size, current.size)) {
            val diff = latest.getOrElse(i) { 0 } - current.getOrElse(i) { 0 }
            if (diff != 0) return diff > 0
        }
        return false
    }

    /** Offers the download of [config]'s APK; a forced update can't be dismissed. */
    @JvmStatic
    fun showUpdateDialog(activity: Activity, config: AppVersionConfig, force: Boolean) {
        if (activity.isFinishing) return
        val builder = AlertDialog.Builder(activity)
            .setTitle("发现新版本")
            .setMessage("最新版本：${config.latestVersion}")
            .setCancelable(!force)
            .setPositiveButton("立即更新") { _, _ ->
                config.apkDownloadUrl?.let { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
            }
        if (!force) builder.setNegativeButton("稍后", null)
        builder.show()
    }

    /**
     * Warns that [minutes] of voice quota remain; [onContinue], [onAddQuota] and [onDontShowAgain]
     * answer its buttons. [defaultMask] is the default-argument mask the call still carries; no
     * parameter here takes a default, so it is not read.
     */
    @JvmStatic
    fun showVoiceQuotaWarningDialog(
        context: Context, minutes: Long, insufficient: Boolean, onContinue: () -> Unit,
        onAddQuota: () -> Unit, onDontShowAgain: () -> Unit, defaultMask: Int
    ): Dialog = QuotaWarningDialog(context, minutes, insufficient, QuotaType.VOICE_RECORD, onContinue, onAddQuota, onDontShowAgain)
        .also { it.show() }

    /** Explains why a permission is needed; [onConfirm] goes on to request it, [onCancel] gives up. */
    @JvmStatic
    fun showPermissionRationaleDialog(
        context: Context, content: String, onConfirm: () -> Unit, onCancel: () -> Unit,
        onUserAgreementClick: () -> Unit, onPrivacyClick: () -> Unit
    ) = PermissionRequestDialog(context, content, onConfirm, onCancel, onUserAgreementClick, onPrivacyClick).show()

    /** Guides the user to turn [type] on in system settings; the settings button runs [onSettings], else opens this app's settings page. */
    @JvmStatic
    fun showPermissionSettingsDialog(context: Context, type: PermissionType, onSettings: (() -> Unit)?) =
        PermissionGuideDialog(context, type, onSettings ?: {
            context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))
        }).show()

    @JvmStatic
    fun showPermissionGuide(context: Context, type: PermissionType, onSettings: (() -> Unit)?) =
        showPermissionSettingsDialog(context, type, onSettings)

    /** Lets the user pick a reminder time, starting from [alarmTime] or [defaultTime]; [onPicked] gets the time chosen. */
    @JvmStatic
    fun showReminderPickerDialog(context: Context, alarmTime: Long?, defaultTime: Long?, reminded: Boolean, onPicked: (Long) -> Unit) {
        TodoAlarmDialog.show(context, alarmTime, defaultTime, reminded, { _, picked -> onPicked(picked) })
    }

    /** Edits a to-do's [content] and [dueDate]; [onSave] gets the new content and due time, [onPickTime] the due time for a reminder. */
    @JvmStatic
    fun showTodoEditDialog(context: Context, content: String?, dueDate: Long?, onSave: (String, Long?) -> Unit, onPickTime: ((Long?) -> Unit)? = null) =
        TodoEditDialog(context, content, dueDate, onSave, onPickTime).also { it.show() }

    /** The about page's check for a newer version (as at start). */
    @JvmStatic
    fun attach(activity: AppCompatActivity, api: QuickNoteApiService) = runStartupChecks(activity, api)
}
