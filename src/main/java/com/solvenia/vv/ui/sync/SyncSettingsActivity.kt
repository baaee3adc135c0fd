/*
 * Shows three sync switches, for recording, document and text-to-speech files, and keeps each
 * switch, its on/off label and a matching Boolean field in step. Each choice is stored in the
 * private "sync_settings" preferences and, when the user is logged in, also sent through the save
 * helpers inside lifecycleScope. onCreate must run first because it creates binding and prefs,
 * which every other method uses. When logged out, the switches are restored from prefs. When
 * logged in, loading is handed to loadSyncSettings.
 */
package com.solvenia.vv.ui.sync

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.config.ConfigManager
import app.membership.payment.KoinLazyResolver
import app.sync.loadSyncSettings
import app.sync.saveRecordingSyncSettings
import app.sync.saveSyncSettings
import app.sync.saveTextToSpeechSyncSettings
import app.sync.SyncMembershipCheck
import app.sync.SyncSwitchListener
import app.voice.AuthTokenStore
import com.google.android.material.switchmaterial.SwitchMaterial
import com.solvenia.vv.R
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.databinding.ActivitySyncSettingsBinding
import kotlinx.coroutines.launch

class SyncSettingsActivity : AppCompatActivity() {

    lateinit var binding: ActivitySyncSettingsBinding
    val apiService: QuickNoteApiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED, KoinLazyResolver<QuickNoteApiService>(12, this, null, null))
    val syncState: AuthTokenStore by lazy(LazyThreadSafetyMode.SYNCHRONIZED, KoinLazyResolver<AuthTokenStore>(13, this, null, null))
    private val featureFlags: ConfigManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED, KoinLazyResolver<ConfigManager>(14, this, null, null))
    lateinit var prefs: SharedPreferences

    /**
     * Held true only while onCreate sets the switches from stored values, because setting
     * isChecked fires the checked-change listeners registered earlier.
     */
    var restoringState = false
    var recordingEnabled = false
    var documentEnabled = false
    var textToSpeechEnabled = false
    /**
     * When busy is true, the three setters store nothing, either locally or remotely; isBusy also
     * counts isLoading.
     */
    var busy = false
    var isLoading = false
    val isBusy get() = busy || isLoading

    companion object {
        const val INITIAL_STATE = 0
        fun getApiService(activity: SyncSettingsActivity) = activity.apiService
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySyncSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        prefs = getSharedPreferences("sync_settings", Context.MODE_PRIVATE)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        // The document card is hidden when document analysis is off in the config, but its switch
        // still gets a listener and is still restored.
        binding.cardSyncDocument.visibility = if (featureFlags.isDocumentAnalysisEnabled()) View.VISIBLE else View.GONE

        // These fields start from the checked state defined in the layout and are replaced only in
        // the logged-out branch below.
        recordingEnabled = binding.switchSyncRecordingFiles.isChecked
        documentEnabled = binding.switchSyncDocumentFiles.isChecked
        textToSpeechEnabled = binding.switchSyncTextToSpeechFiles.isChecked

        // Listeners are attached before the restore below, so the programmatic isChecked changes
        // in that branch reach them while restoringState is true.
        binding.switchSyncRecordingFiles.setOnCheckedChangeListener(SyncSwitchListener(this, 0))
        binding.switchSyncDocumentFiles.setOnCheckedChangeListener(SyncSwitchListener(this, 1))
        binding.switchSyncTextToSpeechFiles.setOnCheckedChangeListener(SyncSwitchListener(this, 2))

        // Apply initial display - update status text to match actual switch state
        binding.tvSyncRecordingStatus.text = if (binding.switchSyncRecordingFiles.isChecked) "开" else "关"
        binding.tvSyncDocumentStatus.text = if (binding.switchSyncDocumentFiles.isChecked) "开" else "关"
        binding.tvSyncTextToSpeechStatus.text = if (binding.switchSyncTextToSpeechFiles.isChecked) "开" else "关"

        // Logged in: load the settings asynchronously
        if (syncState.isLoggedIn()) {
            // The labels set above stay as they are until loadSyncSettings changes them; the
            // coroutine is cancelled if the activity is destroyed.
            lifecycleScope.launch { loadSyncSettings(this@SyncSettingsActivity) }
        } else {
            // Not logged in: restore the locally saved state
            val recordingState = prefs.getBoolean("sync_recording_files", false)
            val documentState = prefs.getBoolean("sync_document_files", false)
            val textToSpeechState = prefs.getBoolean("sync_text_to_speech_files", false)
            restoringState = true
            binding.switchSyncRecordingFiles.isChecked = recordingState
            binding.switchSyncDocumentFiles.isChecked = documentState
            binding.switchSyncTextToSpeechFiles.isChecked = textToSpeechState
            recordingEnabled = recordingState
            documentEnabled = documentState
            textToSpeechEnabled = textToSpeechState
            restoringState = false
            // Called directly so that the tint and label match the restored value even when
            // isChecked did not change.
            updateSwitchAppearance(binding.switchSyncRecordingFiles, recordingState)
            updateSwitchAppearance(binding.switchSyncDocumentFiles, documentState)
            updateSwitchAppearance(binding.switchSyncTextToSpeechFiles, textToSpeechState)
        }
    }

    // Shows the loading overlay and locks the switches while it is visible
    fun updateLoadingState(loading: Boolean) {
        // The overlay and the switch lock always change together; busy and isLoading are not
        // touched here.
        binding.loadingOverlay.visibility = if (loading) View.VISIBLE else View.GONE
        binding.switchSyncRecordingFiles.isEnabled = !loading
        binding.switchSyncDocumentFiles.isEnabled = !loading
        binding.switchSyncTextToSpeechFiles.isEnabled = !loading
    }

    fun startSync(recording: Boolean, document: Boolean, textToSpeech: Boolean) {
        // The membership check runs in a coroutine, so startSync returns at once.
        lifecycleScope.launch { SyncMembershipCheck(recording, document, textToSpeech) }
    }

    fun setDocumentSyncEnabled(enabled: Boolean) {
        if (busy) return
        // apply() writes in the background, so the local value is saved before any network call
        // and even when logged out. The remote save of the document flag uses saveSyncSettings.
        prefs.edit().putBoolean("sync_document_files", enabled).apply()
        if (syncState.isLoggedIn()) { lifecycleScope.launch { saveSyncSettings(enabled) } }
    }
    fun setRecordingSyncEnabled(enabled: Boolean) {
        if (busy) return
        prefs.edit().putBoolean("sync_recording_files", enabled).apply()
        if (syncState.isLoggedIn()) { lifecycleScope.launch { saveRecordingSyncSettings(enabled) } }
    }
    fun setTextToSpeechSyncEnabled(enabled: Boolean) {
        if (busy) return
        prefs.edit().putBoolean("sync_text_to_speech_files", enabled).apply()
        if (syncState.isLoggedIn()) { lifecycleScope.launch { saveTextToSpeechSyncSettings(enabled) } }
    }

    /**
     * An on switch gets primary_blue for both thumb and track. An off switch gets a text_hint
     * thumb and a divider_color track.
     */
    fun updateSwitchAppearance(switch: SwitchMaterial, enabled: Boolean) {
        if (enabled) {
            switch.thumbTintList = ContextCompat.getColorStateList(this, R.color.primary_blue)
            switch.trackTintList = ContextCompat.getColorStateList(this, R.color.primary_blue)
        } else {
            switch.thumbTintList = ContextCompat.getColorStateList(this, R.color.text_hint)
            switch.trackTintList = ContextCompat.getColorStateList(this, R.color.divider_color)
        }
        // The label to update is chosen by view id, so a switch with any other id only gets its
        // colours changed.
        if (switch.id == R.id.switch_sync_recording_files) {
            binding.tvSyncRecordingStatus.text = if (enabled) "开" else "关"
        } else if (switch.id == R.id.switch_sync_document_files) {
            binding.tvSyncDocumentStatus.text = if (enabled) "开" else "关"
        } else if (switch.id == R.id.switch_sync_text_to_speech_files) {
            binding.tvSyncTextToSpeechStatus.text = if (enabled) "开" else "关"
        }
    }

}
