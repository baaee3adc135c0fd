package com.solvenia.vv.service

import android.content.Context
import app.voice.AuthTokenStore
import com.solvenia.vv.data.api.QuickNoteApiService

/**
 * Shared by the payment page and its JS bridge: paymentService is the open PaymentActivity, and
 * showPopupSoftInputMode runs when the bridge finds no login (the page sets it to finish()).
 */
class QuickNoteManager(
    val context: Context,
    val tokenManager: AuthTokenStore,
    val apiService: QuickNoteApiService
) {
    var paymentService: Any? = null
    var showPopupSoftInputMode: (() -> Unit)? = null
}
