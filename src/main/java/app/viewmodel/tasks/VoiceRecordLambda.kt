/*
 * Acts as a no-argument function whose result depends on kind: 0 creates a content-security
 * client, 1 returns the content-security config, 2 sets recognitionFailed, and any other value
 * also records a connection-timeout reason.
 */
package app.viewmodel.tasks

import com.solvenia.vv.service.AliyunContentSecurityClient
import com.solvenia.vv.ui.viewmodel.VoiceRecordLiveViewModel

class VoiceRecordLambda(
    private val viewModel: VoiceRecordLiveViewModel,
    private val kind: Int
) : () -> Any? {


    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                // 初始化内容安全客户端
                AliyunContentSecurityClient(viewModel.configRepository)
            }
            // Returns null when neither the cached nor the locally loaded config has
            // content-security settings.
            1 -> {
                // 优先取缓存配置中的内容安全配置，否则重新获取配置
                val config = viewModel.configRepository.cachedConfig?.contentSecurity
                    ?: viewModel.configRepository.loadLocalConfig()?.contentSecurity

                if (config != null) {
                    config.realtimeVoiceThresholdChars
                    config.mediumRiskThreshold
                    config.realtimeVoiceCheckEnabled
                }

                config
            }
            2 -> {
                viewModel.recognitionFailed.value = true
            }
            else -> {
                // The reason is set before the flag, so code reacting to recognitionFailed can
                // already read it.
                viewModel.failureReason = FailureReason.CONNECTION_TIMEOUT
                viewModel.recognitionFailed.value = true
            }
        }
    }
}
