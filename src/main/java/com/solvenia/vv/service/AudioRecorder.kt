/*
 * Records microphone audio as AAC in MPEG-4 into a "recordings" folder under the activity's
 * external files directory. state gates the calls: startRecording works only from IDLE and
 * stopRecording only from RECORDING. No shown code moves state from STOPPED back to IDLE, so one
 * instance records once.
 */
package com.solvenia.vv.service

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity
import java.io.File
import java.io.IOException

class AudioRecorder(private val context: VoiceRecordLiveActivity) {
    private var recorder: MediaRecorder? = null
    private var outputFile: File? = null
    private var state: RecordingState
    
    init {
        this.state = RecordingState.IDLE
    }
    
    /**
     * 开始录音
     */
    fun startRecording(fileName: String): Boolean {
        // A second start while recording, or after stopping, returns false and leaves the current
        // recorder untouched.
        if (this.state != RecordingState.IDLE) {
            return false
        }
        
        try {
            // 创建文件
            val storageDir = File(context.getExternalFilesDir(null), "recordings")
            if (!storageDir.exists()) {
                storageDir.mkdirs()
            }
            
            outputFile = File(storageDir, fileName)
            
            // 初始化录音器 — Android 12+ 使用带 Context 的构造函数
            recorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                MediaRecorder(context)
            } else {
                @Suppress("DEPRECATION")
                MediaRecorder()
            }
            // MediaRecorder needs this order: source, then format, then encoder and parameters,
            // then output file, and prepare before start.
            recorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            recorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            // 128 kbps at 44.1 kHz.
            recorder!!.setAudioEncodingBitRate(128000)
            recorder!!.setAudioSamplingRate(44100)
            recorder!!.setOutputFile(outputFile!!.getAbsolutePath())
            
            recorder!!.prepare()
            recorder!!.start()
            
            this.state = RecordingState.RECORDING
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            // state is still IDLE here, so a later start can retry; outputFile keeps the failed
            // path.
            recorder?.release()
            recorder = null
            return false
        }
    }
    
    /**
     * 停止录音
     */
    fun stopRecording(): File? {
        // Because of this check, a second stop returns null instead of the file.
        if (this.state == RecordingState.IDLE || this.state == RecordingState.STOPPED) {
            return null
        }
        
        try {
            if (recorder != null) {
                // stop throws RuntimeException when no valid audio was captured. The catch below
                // then releases the recorder, sets STOPPED and returns null.
                recorder!!.stop()
                recorder!!.release()
                recorder = null
            }
            
            this.state = RecordingState.STOPPED
            // Only a clean stop returns the file; the catch path returns null even though
            // outputFile is set.
            return outputFile
        } catch (e: Exception) {
            e.printStackTrace()
            recorder?.release()
            recorder = null
            this.state = RecordingState.STOPPED
            return null
        }
    }
}
