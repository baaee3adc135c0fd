/*
 * Shows a fixed long toast on the voiceprint management screen. If that throws, a short toast
 * shows a fixed prefix followed by the exception message.
 */
package app.recording

import android.widget.Toast
import com.solvenia.vv.ui.voice.VoiceprintManagementActivity

internal class VoiceprintPlaceholderAction(
    private val activity: VoiceprintManagementActivity
) {
    fun perform() {
        try {
            Toast.makeText(activity, "\u58f0\u7eb9\u7ba1\u7406\u529f\u80fd\u5b8c\u6574\u5b9e\u73b0\u4e2d\uff0c\u9700\u8981\u540e\u7aefAPI\u652f\u6301", Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            Toast.makeText(activity, "\u52a0\u8f7d\u5931\u8d25: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
