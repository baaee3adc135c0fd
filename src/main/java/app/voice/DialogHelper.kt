package app.voice

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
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
        val dialog = builder.show()
        if (force) dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            config.apkDownloadUrl?.let { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
        }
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

    /** After a refused [type] permission: the guide to turn it on in this app's system settings. */
    @JvmStatic
    fun showPermissionDeniedDialog(context: Context, type: PermissionType) = showPermissionSettingsDialog(context, type, null)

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
    /** The local file an export of [type] for [noteId] is written to, under the app's exports folder. */
    @JvmStatic
    fun getExportFilePath(context: Context, noteId: String, type: ExportType): String =
        java.io.File(context.getExternalFilesDir("exports"), "${noteId}_${type.name.lowercase()}.${type.extension}").path

    /** Shows [message] in a progress dialog while [task] runs; its answer. */
    @JvmStatic
    suspend fun showProgressAndRun(activity: Activity, message: String, task: suspend () -> Boolean): Boolean {
        val dialog = app.dialog.ProgressDialog(activity).apply { show(); setProgress(0, message) }
        try { return task() } finally { dialog.dismiss() }
    }

    /** Records an export task's state for [noteId] and [type] (download_tasks). */
    @JvmStatic
    suspend fun updateDownloadTask(context: Context, noteId: String, type: ExportType, taskId: String? = null,
                                   status: String? = null, progress: Int? = null) = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        val dao = com.solvenia.vv.data.local.QuickNoteDatabase.getDatabase(context).downloadTaskDao()
        val id = "${noteId}_${type.name.lowercase()}"
        val old = dao.getTaskById(id) ?: com.solvenia.vv.data.local.entity.DownloadTaskEntity(id, noteId, type.name.lowercase())
        dao.insertOrUpdate(old.copy(taskId = taskId ?: old.taskId, status = status ?: old.status,
            progress = progress ?: old.progress, updatedAt = System.currentTimeMillis()))
    }

    /** Downloads [url] to [path]; false on any failure. */
    @JvmStatic
    suspend fun downloadFile(url: String, path: String): Boolean = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        try {
            okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(url).build()).execute().use { r ->
                if (!r.isSuccessful) return@withContext false
                java.io.File(path).outputStream().use { r.body!!.byteStream().copyTo(it) }
                true
            }
        } catch (e: Exception) {
            false
        }
    }

    /** A two-button confirmation. */
    @JvmStatic
    fun showConfirmDialog(context: Context, message: String, positive: String, negative: String, onPositive: () -> Unit, onNegative: () -> Unit) {
        AlertDialog.Builder(context).setMessage(message)
            .setPositiveButton(positive) { _, _ -> onPositive() }
            .setNegativeButton(negative) { _, _ -> onNegative() }.show()
    }

    /** The OSS object key of an upload: the config's folder for [prefix] ("audio" or documents), then a unique file name. */
    @JvmStatic
    fun buildObjectKey(config: com.solvenia.vv.data.model.OssConfig, fileName: String, prefix: String): String =
        "${(if (prefix == "audio") config.audioFolder else config.docFolder).trim('/')}/${System.currentTimeMillis()}_$fileName".trimStart('/')

    /** The virtual-host URL of [key] in [bucket] at [endpoint]; path-style at a plain-http endpoint (the stand-in OSS). */
    @JvmStatic
    fun buildUploadUrl(endpoint: String, bucket: String, key: String): String =
        if (endpoint.startsWith("http://")) "$endpoint/$bucket/$key" else "https://$bucket.${endpoint.substringAfter("://")}/$key"

    /** OSS header signature of a PUT of [key] now: "OSS id:base64(HmacSHA1(secret, verb, type, date, resource))". */
    @JvmStatic
    fun buildAuthorization(config: com.solvenia.vv.data.model.OssConfig, key: String): String {
        val date = java.time.ZonedDateTime.now(java.time.ZoneId.of("GMT"))
            .format(java.time.format.DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.ENGLISH))
        val mac = javax.crypto.Mac.getInstance("HmacSHA1")
        mac.init(javax.crypto.spec.SecretKeySpec(config.accessKeySecret.toByteArray(), "HmacSHA1"))
        val sign = mac.doFinal("PUT\n\napplication/octet-stream\n$date\n/${config.bucketName}/$key".toByteArray())
        return "OSS ${config.accessKeyId}:" + android.util.Base64.encodeToString(sign, android.util.Base64.NO_WRAP)
    }

    /** The extracted audio handed on to the import: [createImportIntent] under the video screen's names, marked as from a video. */
    @JvmStatic
    fun createShareIntent(context: Context, audioFileUri: Uri, durationSeconds: Int, recordingType: String, customFileName: String?, isStreaming: Boolean): Intent =
        createImportIntent(context, audioFileUri, durationSeconds, recordingType, customFileName, isStreaming).putExtra("from_video_extract", true)

    /** Asks for a permission like [showPermissionRationaleDialog]: [onConfirm] requests it, [onCancel] gives up. */
    @JvmStatic
    fun showPermissionRationale(context: Context, content: String, onConfirm: () -> Unit, onCancel: () -> Unit, onUserAgreementClick: () -> Unit, onPrivacyClick: () -> Unit) =
        showPermissionRationaleDialog(context, content, onConfirm, onCancel, onUserAgreementClick, onPrivacyClick)

    @JvmStatic
    fun showPermissionDialog(context: Context, content: String, onConfirm: () -> Unit, onCancel: () -> Unit, onUserAgreementClick: () -> Unit, onPrivacyClick: () -> Unit) =
        showPermissionRationaleDialog(context, content, onConfirm, onCancel, onUserAgreementClick, onPrivacyClick)

    /** Opens this app's page in system settings. */
    @JvmStatic
    fun openPermissionSettings(context: Context) =
        context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))

    /** Asks before deleting; [onConfirm] runs on the delete button. */
    @JvmStatic
    fun showDeleteConfirmDialog(context: Context, onConfirm: () -> Unit) =
        AlertDialog.Builder(context).setMessage("确定删除吗？").setPositiveButton("删除") { _, _ -> onConfirm() }.setNegativeButton("取消", null).show()

    /** Picks a to-do's reminder time; [onPicked] gets the time chosen and that the alarm is on. */
    @JvmStatic
    fun showTodoAlarmDialog(context: Context, alarmTime: Long?, defaultTime: Long?, reminded: Boolean, onPicked: (Long, Boolean) -> Unit) =
        TodoAlarmDialog.show(context, alarmTime, defaultTime, reminded, { _, picked -> onPicked(picked, true) })

    /** The about page's check for a newer version (as at start). */
    @JvmStatic
    fun attach(activity: AppCompatActivity, api: QuickNoteApiService) = runStartupChecks(activity, api)

    /** Export gate of a note: a member goes on to [onAllowed]; others once the note is paid for (SinglePaymentCheck, which offers the payment). */
    @JvmStatic
    suspend fun syncNote(api: QuickNoteApiService, hasMembership: Boolean, noteId: String, type: DocumentOperationType, screen: Class<*>, activity: Activity,
                         onAllowed: () -> Unit, notify: Boolean, userId: Long?, priceStep: Int?) {
        if (hasMembership) onAllowed() else SinglePaymentCheck(notify, null, api, onAllowed, noteId, null, type, priceStep, activity, screen).run()
    }

    /** The progress page that uploads and transcribes the audio file at [uri]. */
    @JvmStatic
    fun createImportIntent(context: Context, uri: Uri, durationSeconds: Int, scenario: String, title: String?, shouldPromptStart: Boolean): Intent =
        Intent(context, com.solvenia.vv.ui.voice.RecordingFileProgressActivity::class.java).putExtra("file_uri", uri.toString())
            .putExtra("transcription_scenario", scenario).putExtra("file_duration", durationSeconds)
            .putExtra("title", title).putExtra("should_prompt_start", shouldPromptStart)

    /** The file-quota-used-up dialog: [remainingMinutes] left; buy more, or close. */
    @JvmStatic
    fun showQuotaDialog(context: Context, remainingMinutes: Long, fromFilePick: Boolean, onWatchAd: () -> Unit, onPurchase: () -> Unit, onCancel: () -> Unit) {
        showQuotaWarning(context, remainingMinutes, true, onPurchase, onCancel)
    }

    /** Asks before deleting a to-do; [onDelete] runs on confirm. */
    @JvmStatic
    fun showTodoEditor(context: Context, onDelete: () -> Any?) =
        androidx.appcompat.app.AlertDialog.Builder(context).setMessage("确定删除该待办吗？")
            .setPositiveButton("删除") { _, _ -> onDelete() }.setNegativeButton("取消", null).show()

    /** Text-to-speech quota short: [remaining] characters left; [onPositiveClick] goes to buy more, the other button closes. */
    @JvmStatic
    fun showQuotaWarning(activity: Context, remaining: Int, isRemainingType: Boolean, featureType: QuotaType, positiveButtonText: String,
                         onPositiveClick: () -> Any?, neutralButtonText: String): Dialog =
        AlertDialog.Builder(activity).setTitle("配额提醒")
            .setMessage(if (isRemainingType) "您的文字转语音配额仅剩 $remaining 字\n\n配额不足将无法继续使用\n建议尽快购买更多配额" else "文字转语音配额不足")
            .setPositiveButton(positiveButtonText) { _, _ -> onPositiveClick() }.setNeutralButton(neutralButtonText, null).show()

    /** Voice-file quota short: [remainingMinutes] left; [onTopUp] goes to buy more, the cancel button (when [showCancelButton]) runs [onCancel]. */
    @JvmStatic
    fun showQuotaWarning(context: Context, remainingMinutes: Long, showCancelButton: Boolean, onTopUp: () -> Unit, onCancel: () -> Unit): Dialog {
        val builder = AlertDialog.Builder(context).setTitle("配额不足").setMessage("录音文件转写配额剩余${remainingMinutes}分钟，不足以转写该文件")
            .setPositiveButton("购买配额") { _, _ -> onTopUp() }
        if (showCancelButton) builder.setNegativeButton("取消") { _, _ -> onCancel() }
        return builder.show()
    }

    /** Whether the user's membership is in force (a paid type not yet expired). */
    @JvmStatic
    fun checkEquity(api: QuickNoteApiService, userId: Long?, user: com.solvenia.vv.data.model.User?): Boolean =
        user != null && user.subscriptionType != com.solvenia.vv.data.model.SubscriptionType.FREE &&
            user.memberExpireTime?.isAfter(java.time.LocalDateTime.now()) == true

    /** The engine's effect code of an entertainment voice (FMOD 1-7, SoundTouch 8-9); null for an unknown one. */
    @JvmStatic
    fun parseEffectCode(voiceId: String): Int? =
        mapOf("luoli" to 1, "dashu" to 2, "jingsong" to 3, "gaoguai" to 4, "kongling" to 5, "dianliu" to 7, "feizai" to 8, "zhongjinshu" to 9)[voiceId]
    /** The document-quota-used-up notice; [onUpgrade] runs on its upgrade button. */
    @JvmStatic
    fun showUploadChooser(context: Context, onUpgrade: () -> Unit) =
        androidx.appcompat.app.AlertDialog.Builder(context).setTitle("配额提醒").setMessage("您的文档分析配额已用完\n\n请升级会员以获得更多文档分析配额")
            .setPositiveButton("升级会员") { _, _ -> onUpgrade() }.setNegativeButton("取消", null).show()

    /** The membership offer of a page whose file could not be processed; [onUpgrade] runs on its upgrade button. */
    @JvmStatic
    fun showUpgradeDialog(context: Context, onUpgrade: () -> Any?) =
        AlertDialog.Builder(context).setTitle("升级会员").setMessage("升级会员以获得更多转写时长")
            .setPositiveButton("升级会员") { _, _ -> onUpgrade() }.setNegativeButton("取消", null).show()

    /** The membership offer of a screen whose file quota is used up (showUpgradeDialog); [onUpgrade] runs on its upgrade button. */
    @JvmStatic
    fun showDialog(context: Context, onUpgrade: () -> Any?) = showUpgradeDialog(context, onUpgrade)

    /** The server's single-payment price of [type] on the note; throws when it gives none. */
    suspend fun calculatePrice(api: QuickNoteApiService, noteId: String, type: DocumentOperationType, durationSeconds: Int?): SinglePaymentPriceInfo =
        CalculatePriceCoroutine(api, com.solvenia.vv.data.api.CalculateSinglePaymentPriceRequest(noteId, type.name, durationSeconds))
            .calculate().body()!!.data.let { SinglePaymentPriceInfo(it.priceCalculationDescription, it.price) }
}
