/*
 * Lets the user pick an audio file from tabbed pages, one AudioFileCategoryFragment per
 * shareTargets category, or from the system content picker. The chosen uri is either returned to
 * the caller as RESULT_OK data or, when launched with extra_direct_to_progress, processed here.
 * The fragments call into this class through AudioPickListener to select a file, open the picker
 * or request permission. Every permission result refreshes all fragments, and highlightTab keeps
 * the tab row in step with the pager.
 */
package com.solvenia.vv.ui.voice

import android.Manifest
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.solvenia.vv.R
import app.dialog.PermissionRequestDialog
import kotlinx.coroutines.launch
import app.recording.AudioFileProcessor
import app.recording.AudioPickListener
import app.voice.AudioFileUtils
import app.voice.AudioSourceCategory

class AudioFilePickActivity : AppCompatActivity(), AudioPickListener {

    private lateinit var viewPager: ViewPager2
    private lateinit var tabContainer: LinearLayout
    /**
     * Shown by startProcessing and never hidden in this class.
     */
    lateinit var processingOverlay: View

    /**
     * Its order sets both the tab index and the page index.
     */
    private val categories: List<AudioSourceCategory> = AudioSourceCategory.shareTargets
    /**
     * Indices match categories, since tabs are added in the same loop.
     */
    private val tabViews = mutableListOf<TextView>()
    /**
     * Set once the onCreate dialog has been shown. It is an instance field, so a recreated
     * activity starts it at false again.
     */
    var permissionRequested = false
    private var directToProgress = false
    var transcriptionScenario: String = "通用录音"
    /**
     * Set by startProcessing. It makes onAudioFileSelected ignore further picks.
     */
    var processing = false

    /**
     * Refreshes the pages on both grant and denial. On a grant it also runs the current tab's
     * click handler, which sets the pager to that same page.
     */
    val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        refreshFragments()
        if (it) {
            tabViews.getOrNull(viewPager.currentItem)?.callOnClick()
        }
    }

    val pickFileLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode != RESULT_OK) return@registerForActivityResult
        val uri = result.data?.data ?: return@registerForActivityResult
        if (!AudioFileUtils.isSupportedAudioUri(this, uri)) {
            Toast.makeText(this, AudioFileUtils.getUnsupportedFormatMessage(this), Toast.LENGTH_LONG).show()
            return@registerForActivityResult
        }
        if (directToProgress) {
            startProcessing(uri)
        } else {
            // The caller receives the uri as the result intent's data.
            val resultIntent = Intent().apply { data = uri }
            setResult(RESULT_OK, resultIntent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_file_pick)

        // Both extras are read before the UI is built. Without the scenario extra, the default
        // string stays in place.
        directToProgress = intent.getBooleanExtra("extra_direct_to_progress", false)
        transcriptionScenario = intent.getStringExtra("extra_transcription_scenario")
            ?: transcriptionScenario

        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }

        processingOverlay = findViewById(R.id.processing_overlay)
        tabContainer = findViewById(R.id.tab_container)
        viewPager = findViewById(R.id.view_pager)
        // Clears the container of whatever the layout put there, so it holds only the tabs built
        // below and their indices match tabViews.
        tabContainer.removeAllViews()
        tabViews.clear()

        // Converts density-independent sizes to pixels. For example, at density 2.0, 12 gives 24
        // px and 6 gives 12 px.
        val tabHorizontalPadding = (12 * resources.displayMetrics.density).toInt()
        val tabVerticalPadding = (6 * resources.displayMetrics.density).toInt()
        categories.forEachIndexed { index, category ->
            val tab = TextView(this).apply {
                text = when (category) {
                    AudioSourceCategory.ALL -> "全部"
                    AudioSourceCategory.RECORDING -> "录音"
                    AudioSourceCategory.WECHAT -> "微信"
                    AudioSourceCategory.DOWNLOAD -> "下载"
                    AudioSourceCategory.MUSIC -> "音乐"
                    AudioSourceCategory.FILE_MANAGER -> "浏览"
                }
                gravity = Gravity.CENTER
                setPadding(tabHorizontalPadding, tabVerticalPadding, tabHorizontalPadding, tabVerticalPadding)
                textSize = 14f
                // Jumps without animation. The page callback then recolours the tabs.
                setOnClickListener { viewPager.setCurrentItem(index, false) }
            }
            tabViews.add(tab)
            tabContainer.addView(
                tab,
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    // An 8 dp gap goes between tabs, but not before the first one.
                    if (index > 0) marginStart = (8 * resources.displayMetrics.density).toInt()
                }
            )
        }

        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = categories.size

            // Each page gets a new fragment whose argument is the category name, which the
            // fragment reads back in onCreate.
            override fun createFragment(position: Int): Fragment {
                return AudioFileCategoryFragment().apply {
                    arguments = Bundle().apply {
                        putString("extra_audio_source_category", categories[position].name)
                    }
                }
            }
        }

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Runs for both swipes and tab taps.
                highlightTab(position)
            }
        })

        // indexOfFirst gives -1 when the extra is missing or names no category here, and
        // coerceAtLeast turns that into the first page. A name found at index 4 opens page 4.
        val initialIndex = categories.indexOfFirst { it.name == intent.getStringExtra("extra_audio_source_category") }
            .coerceAtLeast(INITIAL_PAGE)
        viewPager.setCurrentItem(initialIndex, false)
        // Colours the starting tab directly, whether or not the page callback reports this first
        // selection.
        highlightTab(initialIndex)

        // The dialog appears only on a non-browse page, without permission, and at most once per
        // instance. Its first callback requests the permission, its second refreshes the pages,
        // and its last two do nothing.
        val currentCategory = categories.getOrNull(viewPager.currentItem)
        if (currentCategory != null && currentCategory != AudioSourceCategory.FILE_MANAGER &&
            !hasAudioPermission() && !permissionRequested
        ) {
            permissionRequested = true
            PermissionRequestDialog(
                this,
                getString(R.string.permission_request_audio_content, getString(R.string.app_name)),
                { requestAudioPermission() },
                { refreshFragments() },
                {},
                {}
            ).show()
        }
    }

    override fun hasAudioPermission(): Boolean = AudioFileUtils.hasAudioPermission(this)

    override fun requestAudioPermission() {
        // Android 13 and later ask for READ_MEDIA_AUDIO; older versions ask for
        // READ_EXTERNAL_STORAGE. The answer arrives in permissionLauncher.
        permissionLauncher.launch(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_AUDIO
            else Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    override fun onOpenFileManager() {
        // Opens the system content picker limited to audio MIME types. The result arrives in
        // pickFileLauncher.
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "audio/*"
        }
        pickFileLauncher.launch(intent)
    }

    override fun onAudioFileSelected(uri: Uri) {
        // A pick made while processing is ignored. Unsupported formats get a long toast and change
        // nothing.
        if (processing) return
        if (!AudioFileUtils.isSupportedAudioUri(this, uri)) {
            Toast.makeText(this, AudioFileUtils.getUnsupportedFormatMessage(this), Toast.LENGTH_LONG).show()
            return
        }
        if (directToProgress) {
            startProcessing(uri)
        } else {
            val resultIntent = Intent().apply { data = uri }
            setResult(RESULT_OK, resultIntent)
            finish()
        }
    }

    private fun startProcessing(uri: Uri) {
        // The flag and overlay are set before the coroutine starts. AudioFileProcessor then does
        // the work on the activity's lifecycle scope.
        processing = true
        processingOverlay.visibility = View.VISIBLE
        lifecycleScope.launch {
            AudioFileProcessor(this@AudioFilePickActivity, uri).process()
        }
    }

    /** Leaves the picker. */
    fun exitOrSubmit() = finish()

    private fun refreshFragments() {
        // Only fragments currently attached to the manager are refreshed, and each one returns
        // early if it has no view.
        supportFragmentManager.fragments
            .filterIsInstance<AudioFileCategoryFragment>()
            .forEach { it.refreshContent() }
    }

    /**
     * Gives the tab at position the active colour and bold type, and every other tab the secondary
     * colour and normal type.
     */
    private fun highlightTab(position: Int) {
        val activeColor = ContextCompat.getColor(this, R.color.primary_blue)
        val inactiveColor = ContextCompat.getColor(this, R.color.text_secondary)
        tabViews.forEachIndexed { index, tab ->
            val active = index == position
            tab.setTextColor(if (active) activeColor else inactiveColor)
            tab.typeface = if (active) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
    }

    companion object {
        /**
         * The page used when the requested category is absent.
         */
        private const val INITIAL_PAGE = 0
    }
}
