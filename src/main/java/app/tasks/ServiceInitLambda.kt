/*
 * Ensures the shared AzureSpeechService instance exists, creating it with a new ConfigManager only
 * when absent, then asks it to prepare its recognizer; any exception is swallowed.
 */
package app.tasks

import com.solvenia.vv.service.AzureSpeechService
import com.solvenia.vv.ui.MainActivity
import app.config.ConfigManager

class ServiceInitLambda(
    private val activity: MainActivity,
) {

    suspend fun invoke() {
        try {
            val configManager = ConfigManager(activity, activity.api)
            if (AzureSpeechService.instance == null) {
                AzureSpeechService.instance = AzureSpeechService(configManager)
            }
            AzureSpeechService.instance?.prepareRecognizer()
        } catch (e: Exception) {
            // 初始化失败时静默忽略
        }
    }
}
