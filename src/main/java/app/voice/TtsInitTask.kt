/*
 * Brings up the NUI text-to-speech engine for an EntertainmentTts owner and returns true on
 * success. Steps run in order: probe the native instance, fetch an app key and token on the IO
 * dispatcher, copy SDK assets, ensure the cache directory, call tts_initialize with a
 * TtsCallbackHandler, then set voice parameters. Any failed step logs and returns false. isRunning
 * is set only at the end, so a later call retries the whole sequence.
 */
package app.voice

import android.util.Log
import com.alibaba.idst.nui.CommonUtils
import com.alibaba.idst.nui.Constants
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * TTS初始化任务
 */
internal class TtsInitTask(private val owner: EntertainmentTts) {
    suspend fun execute(): Boolean {
        if (owner.isRunning) return true
        
        try {
            // Creating the instance first separates native library failures from network or SDK
            // errors, before any token is requested.
            owner.getOrCreateNui()
        } catch (e: Exception) {
            Log.e("FmodEntertainmentVoice", "获取NativeNui实例失败，可能是Native库版本不匹配", e)
            return false
        }
        
        try {
            val token = withContext(Dispatchers.IO) {
                FetchTokenLambda(ApiUploadState(owner.apiService)).invoke()
            }
            
            if (token == null) {
                Log.e("FmodEntertainmentVoice", "获取阿里云Token失败")
                return false
            }
            
            owner.remoteTtsAppKey = token.appKey
            owner.remoteTtsToken = token.token
            
            val success = CommonUtils.copyAssetsData(owner.context)
            if (!success) {
                Log.e("FmodEntertainmentVoice", "拷贝SDK配置文件失败")
                return false
            }
            
            val dir = File(owner.cacheDir)
            if (!dir.exists()) dir.mkdirs()
            
            val nui = owner.getOrCreateNui()
            
            val callback = TtsCallbackHandler(owner)
            val parameters = owner.buildInitParams(owner.assetsPath)
            val result = nui.tts_initialize(callback, parameters, Constants.LogLevel.LOG_LEVEL_VERBOSE, true)
            
            // Any nonzero return code counts as failure, and no parameters are set.
            if (result != 0) {
                Log.e("FmodEntertainmentVoice", "TTS初始化失败 - ret: $result")
                return false
            }
            
            // Parameters are set only after tts_initialize returns 0, and every value is passed as
            // a string.
            owner.getOrCreateNui().setparamTts("sample_rate", "16000")
            owner.getOrCreateNui().setparamTts("font_name", "xiaogang")
            owner.getOrCreateNui().setparamTts("enable_subtitle", "1")
            owner.getOrCreateNui().setparamTts("speed_level", "1")
            owner.getOrCreateNui().setparamTts("pitch_level", "0")
            owner.getOrCreateNui().setparamTts("volume", "1.0")
            owner.isRunning = true
            return true
            
        } catch (e: Exception) {
            Log.e("FmodEntertainmentVoice", "TTS初始化异常", e)
            return false
        }
    }
}
