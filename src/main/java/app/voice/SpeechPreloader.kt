/*
 * Makes sure the shared AzureSpeechService instance is ready, creating and registering it if none
 * exists. A ready service returns true at once. Otherwise a status toast runs while
 * CheckServiceReady works on the IO dispatcher; the service flags are then read again to decide
 * the result and which error toast to show.
 */
package app.voice

import android.content.Context
import android.widget.Toast
import app.config.ConfigManager
import com.solvenia.vv.R
import com.solvenia.vv.service.AzureSpeechService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 智能语音识别预加载器
 */
object SpeechPreloader {
    
    /**
     * 预加载语音识别服务（智能判断是否需要真正预加载）
     * @param context 上下文（用于获取应用上下文）
     * @param configManager 配置管理器
     * @return true表示预加载成功，false表示预加载失败
     */
    suspend fun preload(
        context: Context,
        configManager: ConfigManager
    ): Boolean {
        // 获取应用Context，用于Toast显示
        val appContext = context.applicationContext
        
        // 获取或创建语音识别服务实例
        var speechService = AzureSpeechService.instance
        // Storing it in AzureSpeechService.instance lets later calls reuse this service.
        if (speechService == null) {
            speechService = AzureSpeechService(configManager)
            AzureSpeechService.instance = speechService
        }

        // 检查是否已经准备就绪或已尝试预加载
        val prepared = speechService.prepared
        val preloadFailed = speechService.preloadFailed
        val transcriber = speechService.transcriber
        
        // 如果已经准备就绪，不需要预加载，直接返回成功
        if (prepared && !preloadFailed && transcriber != null) {
            return true
        }
        
        // 显示预加载中的提示
        val preloadToastJob = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()).launch {
            preloadToast(appContext)
        }
        
        return try {
            // 在后台线程中检查是否已经准备好
            withContext(Dispatchers.IO) {
                CheckServiceReady(speechService)()
            }
            
            // 检查预加载结果
            // 重新获取状态（因为可能在协程中被更新）
            val finalPrepared = speechService.prepared
            val finalPreloadFailed = speechService.preloadFailed
            val finalTranscriber = speechService.transcriber
            
            if (finalPrepared && !finalPreloadFailed && finalTranscriber != null) {
                // 预加载成功
                true
            } else {
                // 预加载失败，显示错误信息
                val errorMessage = if (finalPreloadFailed) {
                    appContext.getString(R.string.azure_speech_preload_failed_network)
                } else {
                    appContext.getString(R.string.azure_speech_preload_not_ready)
                }
                Toast.makeText(appContext, errorMessage, Toast.LENGTH_LONG).show()
                false
            }
        } catch (e: Exception) {
            // 预加载异常
                val errorMessage = appContext.getString(R.string.azure_speech_preload_not_ready)
            Toast.makeText(appContext, errorMessage, Toast.LENGTH_LONG).show()
                false
        } finally {
            // 取消Toast显示
            preloadToastJob.cancel()
        }
    }
    
}
