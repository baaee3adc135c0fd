/*
 * Android ViewModel that keeps recording state as private LiveData fields and resolves one
 * dependency through Koin only when dependency is first read.
 */
package com.solvenia.vv.ui.voice.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import org.koin.core.component.KoinComponent
import org.koin.mp.KoinPlatformTools
import app.tts.KoinServiceProvider

class VoiceRecordViewModel(application: Application) :
    AndroidViewModel(application), KoinComponent {

    // 通过 Koin 延迟获取的依赖
    @JvmField
    val dependency: Lazy<Any?> = lazy(KoinPlatformTools.defaultLazyMode(), KoinServiceProvider(this, 1))

    // 录音状态
    private val _isRecording = MutableLiveData<Boolean>()
    private val _recordingDuration = MutableLiveData<Long>()
    private val _audioLevel = MutableLiveData<Int>()
    private val _recordedFilePath = MutableLiveData<String?>()
    private val _error = MutableLiveData<String?>()
    private val _elapsedTime = MutableLiveData<String>()
}
