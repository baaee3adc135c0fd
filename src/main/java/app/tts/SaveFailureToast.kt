/*
 * Ends a failed save by clearing the saving state, then showing a short retry toast.
 */
package app.tts

import android.widget.Toast

import com.solvenia.vv.ui.texttospeech.TranscriptionResultEditActivity

private suspend fun save (activity: TranscriptionResultEditActivity) {
        activity.setSaving(false)
        Toast.makeText(activity, "保存失败，请重试", Toast.LENGTH_SHORT).show()
    }
