/*
 * Fills the voice-selection activity with two voice lists. Commercial voices come from
 * CommercialVoiceCache when it holds a non-empty list; otherwise they are fetched, mapped and
 * written back to the cache. Entertainment voices are always fetched and go straight into the
 * adapter. Whatever happens, run then hides the loading view and asks the activity to redraw the
 * list and selection state.
 */
package app.tts

import android.util.Log
import android.view.View
import android.widget.Toast
import app.voice.CommercialVoiceCache
import com.solvenia.vv.data.remote.dto.CommercialVoiceDTO
import com.solvenia.vv.data.remote.dto.EntertainmentVoiceDTO
import com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity

/**
 * Loads commercial voices (from cache when available) and entertainment voices, then hides the loading view.
 */
internal class LoadVoicesCoroutine(private val activity: VoiceSelectionActivity) {
    suspend fun run() {
        try {
            // The inner catch logs and toasts any loading error. The finally runs even on
            // cancellation, so the loading view is always hidden and the UI is refreshed with
            // whatever was loaded.
            try {
                // Commercial voices load first; if that step throws, entertainment voices are
                // never requested.
                loadCommercialVoices()
                loadEntertainmentVoices()
            } catch (e: Exception) {
                Log.e("VoiceSelection", "加载音效列表异常", e)
                Toast.makeText(activity, "加载音效列表失败", Toast.LENGTH_SHORT).show()
            }
        } finally {
            activity.binding.loadingView.visibility = View.GONE
            activity.refreshVoiceList()
            activity.updateSelectionState()
        }
    }

    private suspend fun loadCommercialVoices() {
        val paymentRepo = CommercialVoiceCache.getInstance(activity)
        val cachedDtos = paymentRepo.getVoices()
        // An empty cached list counts as a miss and falls through to the network request.
        if (cachedDtos != null && cachedDtos.isNotEmpty()) {
            val mappedVoices = (cachedDtos as List<CommercialVoiceDTO>).map { dto ->
                VoiceItem(dto.voiceId, dto.displayName, dto.localName, dto.language, dto.locale, dto.gender, dto.iconUrl, "COMMERCIAL", dto.description, dto.styles)
            }
            activity.commercialVoices = mappedVoices
            cachedDtos.size
            return
        }

        val response = VoiceSelectionActivity.apiService(activity).getCommercialVoices()
        if (response.isSuccessful && response.body()?.isSuccess() == true) {
            // A null data field becomes an empty list, which is still assigned to the activity and
            // saved to the cache.
            val voicesDTO = response.body()?.data as List<CommercialVoiceDTO>? ?: emptyList()
            val mappedVoices = voicesDTO.map { dto ->
                VoiceItem(dto.voiceId, dto.displayName, dto.localName, dto.language, dto.locale, dto.gender, dto.iconUrl, "COMMERCIAL", dto.description, dto.styles)
            }
            activity.commercialVoices = mappedVoices
            paymentRepo.saveVoices(voicesDTO)
            voicesDTO.size
        } else {
            response.body()?.message
        }
    }

    private suspend fun loadEntertainmentVoices() {
        val response = VoiceSelectionActivity.apiService(activity).getEntertainmentVoices()
        if (response.isSuccessful && response.body()?.isSuccess() == true) {
            val voicesDTO = response.body()?.data as List<EntertainmentVoiceDTO>? ?: emptyList()
            // These items get the fixed locale "entertainment" and type "ENTERTAINMENT", with the
            // other optional fields left null.
            activity.entertainmentAdapter.submitList(voicesDTO.map { dto ->
                VoiceItem(dto.voiceId, dto.displayName, null, null, "entertainment", null, null, "ENTERTAINMENT", null, null)
            })
        } else {
            response.body()?.message
        }
    }
}
