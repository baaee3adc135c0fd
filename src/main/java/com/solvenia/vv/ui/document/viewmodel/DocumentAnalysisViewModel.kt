/*
 * Keeps the document analysis screen's state in private LiveData holders. Because the class is a
 * KoinComponent, it gets the token store lazily from Koin rather than through its constructor.
 */
package com.solvenia.vv.ui.document.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.voice.AuthTokenStore
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * ViewModel for the document analysis screen
 */
class DocumentAnalysisViewModel(application: Application) :
    AndroidViewModel(application), KoinComponent {

    private val authTokenStore: AuthTokenStore by inject()

    // ============================================
    // State Management
    // ============================================

    private val _currentDocument = MutableLiveData<Any?>()
    /**
     * Created without a starting value, so its value stays null until something sets it.
     */
    private val _isAnalyzing = MutableLiveData<Boolean>()
    private val _analysisError = MutableLiveData<String?>()
    private val _analysisComplete = MutableLiveData<Any?>()
    private val _analysisProgress = MutableLiveData<Int>()

}
