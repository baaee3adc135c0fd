/*
 * Asks the server for the latest version config. When DialogHelper reports that version as newer,
 * it shows the update dialog, forced only when forceUpdate is exactly true. Every other outcome
 * ends by invoking onDone: a failed request, a null or unsuccessful body, missing data or a blank
 * version, no newer version, or an exception.
 */
package app.voice

import android.app.Activity
import android.util.Log
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.model.AppVersionConfig

/**
 * 版本检查管理器
 * 查询版本信息，如果有新版本则显示更新对话框
 */
class VersionChecker(
    private val apiService: QuickNoteApiService,
    private val activity: Activity,
    private val onDone: (() -> Unit)?
) {

    suspend fun check() {
        try {
            val response = apiService.getAppVersion()
            if (response.isSuccessful) {
                val apiResponse = response.body()
                if (apiResponse != null && apiResponse.isSuccess()) {
                    val versionConfig: AppVersionConfig? = apiResponse.data
                    // A null or blank latestVersion is treated the same as a response with no
                    // usable data.
                    if (versionConfig != null && !versionConfig.latestVersion.isNullOrBlank()) {
                        // 检查是否有新版本
                        if (DialogHelper.hasNewVersion(
                                versionConfig.latestVersion
                            )
                        ) {
                            // onDone is not called on this path; this method leaves the flow to
                            // the dialog.
                            DialogHelper.showUpdateDialog(
                                activity,
                                versionConfig,
                                versionConfig.forceUpdate == true
                            )
                        } else {
                            // 版本检查完成（无需更新），执行回调
                            onDone?.invoke()
                        }
                    } else {
                        // 版本检查完成（数据无效），执行回调
                        onDone?.invoke()
                    }
                } else {
                    // 版本检查失败（响应无效），执行回调
                    response.message()
                    onDone?.invoke()
                }
            } else {
                // 版本检查失败（请求失败），执行回调
                response.message()
                onDone?.invoke()
            }
        } catch (e: Exception) {
            // 版本检查异常，执行回调
            Log.e("VersionChecker", "版本检查异常", e)
            // The exception is logged before onDone runs, so the caller continues as if no update
            // were needed.
            onDone?.invoke()
        }
    }
}
