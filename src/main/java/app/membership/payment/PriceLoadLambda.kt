/*
 * Loads pay-per-use prices from the remote config and redraws the page. On success with a price
 * block, it copies prices, units and ids into the fragment, then refreshes the labels, totals and
 * text-to-speech card. With no block, a failed result or an exception, it falls back to
 * loadPriceConfig(). Each branch ends by setting priceLoaded and refreshing the pay button state.
 */
package app.membership.payment

import android.view.View
import android.widget.Toast
import com.solvenia.vv.ui.membership.MembershipPayPerUseFragment
import kotlinx.coroutines.CoroutineScope

/** 拉取远程按次计费价格配置并刷新页面；失败或异常时回退到缓存数据。 */
internal class PriceLoadLambda(private val fragment: MembershipPayPerUseFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val outerResult = fragment.configManager.fetchRemote(true)
            // getOrThrow below cannot throw, because it runs only after isSuccess has been
            // checked.
            if (outerResult.isSuccess) {
                val remoteConfig = outerResult.getOrThrow()
                val priceConfig = remoteConfig.payPerUsePrice
                if (priceConfig != null) {
                    fragment.voiceRecordingPricePer30Min = priceConfig.voiceRecordingPer30Min
                    // Missing unit amounts fall back to defaults: 1800 s and 3600 s for audio, 1
                    // document and 1000 characters. A missing text-to-speech price becomes 0.0.
                    fragment.voiceRecordingUnitSeconds = priceConfig.voiceRecordingUnitAmount ?: 1800
                    fragment.voiceFilePricePer60Min = priceConfig.voiceFilePer60Min
                    fragment.voiceFileUnitSeconds = priceConfig.voiceFileUnitAmount ?: 3600
                    fragment.documentAnalysisPricePerUnit = priceConfig.documentAnalysisPerUnit
                    fragment.documentAnalysisUnitAmount = priceConfig.documentAnalysisUnitAmount ?: 1
                    fragment.textToSpeechPricePerUnit = priceConfig.textToSpeechPerUnit ?: 0.0
                    fragment.textToSpeechUnitAmount = priceConfig.textToSpeechUnitAmount ?: 1000
                    fragment.voiceRecordingPriceId = priceConfig.voiceRecordingId
                    fragment.voiceFilePriceId = priceConfig.voiceFileId
                    fragment.documentAnalysisPriceId = priceConfig.documentAnalysisId
                    fragment.textToSpeechPriceId = priceConfig.textToSpeechId
                    // Step sizes are applied before the totals are recomputed below.
                    fragment.applyStepMinutes(priceConfig)
                    // The minute label divides seconds by 60 with a floor of 1. So 1800 shows
                    // 30分钟, while 45 would give 0 and is shown as 1.
                    fragment.binding!!.tvVoiceUnitPrice.setText("单价：¥${String.format("%.2f", fragment.voiceRecordingPricePer30Min)} / ${(fragment.voiceRecordingUnitSeconds / 60).coerceAtLeast(1)}分钟")
                    fragment.binding!!.tvFileUnitPrice.setText("单价：¥${String.format("%.2f", fragment.voiceFilePricePer60Min)} / ${(fragment.voiceFileUnitSeconds / 60).coerceAtLeast(1)}分钟")
                    fragment.binding!!.tvDocUnitPrice.setText("单价：¥${String.format("%.2f", fragment.documentAnalysisPricePerUnit)} / ${fragment.documentAnalysisUnitAmount}份")
                    fragment.binding!!.tvTtsUnitPrice.setText("单价：¥${String.format("%.2f", fragment.textToSpeechPricePerUnit)} / ${fragment.textToSpeechUnitAmount}字")
                    // The text-to-speech card is visible only when the config carries its price
                    // id.
                    if (fragment.textToSpeechPriceId == null) {
                        fragment.binding!!.cardTtsPurchase.visibility = View.GONE
                    } else {
                        fragment.binding!!.cardTtsPurchase.visibility = View.VISIBLE
                    }
                    fragment.updateVoiceRecordingTotal()
                    fragment.updateVoiceFileTotal()
                    fragment.updateDocumentTotal()
                    fragment.updateTextToSpeechTotal()
                    // priceLoaded is set only after every price field and total has been updated.
                    fragment.priceLoaded = true
                    fragment.updatePayButtonState()
                } else {
                    fragment.loadPriceConfig()
                    fragment.priceLoaded = true
                    fragment.updatePayButtonState()
                }
            } else {
                fragment.loadPriceConfig()
                fragment.priceLoaded = true
                fragment.updatePayButtonState()
                Toast.makeText(fragment.requireContext(), "加载价格配置失败，使用缓存数据", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // Catches any Exception from the fetch or the UI updates, including a null binding,
            // and falls back to the cached config just as a failed result does.
            fragment.loadPriceConfig()
            fragment.priceLoaded = true
            fragment.updatePayButtonState()
            Toast.makeText(fragment.requireContext(), "加载价格配置异常，使用缓存数据", Toast.LENGTH_SHORT).show()
        }
    }
}
