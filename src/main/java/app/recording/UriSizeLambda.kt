package app.recording

import android.net.Uri
import app.voice.MediaUtils
import com.solvenia.vv.ui.voice.TextToSpeechFragment

// 读取所选音频的时长（毫秒）
suspend fun getSize(fragment: TextToSpeechFragment, uri: Uri) = MediaUtils.getAudioDurationMs(fragment.requireContext(), uri)
