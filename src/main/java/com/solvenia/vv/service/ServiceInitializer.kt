package com.solvenia.vv.service

import android.content.Context
import app.config.ConfigManager

/**
 * Start-up services, run by MainActivity.continueStartup once consent is given. The speech
 * recognizer warm-up of app/tasks/ServiceInitLambda joins here once AzureSpeechService exists.
 */
object ServiceInitializer {
    @JvmStatic
    fun initialize(context: Context) {
        ConfigManager.getInstance(context)
    }
}
