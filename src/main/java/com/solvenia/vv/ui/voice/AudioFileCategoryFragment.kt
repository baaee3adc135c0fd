/*
 * Shows the audio files of one source category as a pager page, or a prompt to browse with a file
 * manager or grant permission instead. onCreate reads the category from the argument bundle. Each
 * resume calls refreshContent, which puts the page in one of these states: a browse prompt, a
 * permission prompt, a spinner followed by a list, or an empty hint. Loads run on the view
 * lifecycle scope and are tracked in loadJob, so a later refresh or view destruction cancels an
 * earlier one. Taps on buttons and list rows go to the host activity when it implements
 * AudioPickListener.
 */
package com.solvenia.vv.ui.voice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvenia.vv.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.recording.AudioPickListener
import app.voice.AudioSourceCategory
import app.voice.AudioFileItem
import app.recording.AudioFileLoader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

class AudioFileCategoryFragment : Fragment() {
    /**
     * Public and mutable, but onCreate always overwrites it from the arguments, so a value set
     * before onCreate is lost.
     */
    var sourceCategory: AudioSourceCategory = AudioSourceCategory.ALL
    /**
     * The load started by the latest refreshContent. It is cancelled before a new load starts and
     * when the view is destroyed, so an older load does not go on to update the views.
     */
    private var loadJob: Job? = null
    /**
     * Handed to every adapter this fragment builds, to render each file's added time in the device
     * locale.
     */
    internal val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Matches the argument against the enum names. A missing bundle, a missing key or an
        // unknown name falls back to ALL; for example "MUSIC" selects MUSIC.
        sourceCategory = AudioSourceCategory.values().firstOrNull {
            it.name == arguments?.getString("extra_audio_source_category")
        } ?: AudioSourceCategory.ALL
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_audio_file_category, container, false)
    }

    override fun onDestroyView() {
        // Stops any running load while its captured views are being released.
        loadJob?.cancel()
        loadJob = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on every resume lets a permission granted, or a file added, while the page
        // was away show up when it returns.
        refreshContent()
    }

    /**
     * Does nothing when the view is null, which happens before onCreateView and after
     * onDestroyView. Otherwise it finds the views on every call and chooses exactly one of the
     * states described above.
     */
    fun refreshContent() {
        val root = view ?: return
        val recyclerView = root.findViewById<RecyclerView>(R.id.recycler_view)
        val emptyView = root.findViewById<View>(R.id.empty_view)
        val loadingView = root.findViewById<View>(R.id.loading_view)
        val emptyHint = root.findViewById<TextView>(R.id.tv_empty_hint)
        val btnFileManager = root.findViewById<View>(R.id.btn_open_file_manager)
        val btnRequestPermission = root.findViewById<View>(R.id.btn_request_permission)
        // Cancels the previous load first, so only the newest load reaches the views.
        loadJob?.cancel()
        // Both of these start hidden because each branch below turns on only what it needs.
        btnRequestPermission.visibility = View.GONE
        loadingView.visibility = View.GONE

        // The browse category never queries for files. It only offers the external picker,
        // whatever the permission state.
        if (sourceCategory == AudioSourceCategory.FILE_MANAGER) {
            recyclerView.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
            emptyHint.text = getString(R.string.audio_pick_file_manager_hint)
            btnFileManager.visibility = View.VISIBLE
            btnFileManager.setOnClickListener {
                (activity as? AudioPickListener)?.onOpenFileManager()
            }
            return
        }

        // When the host does not implement AudioPickListener, the permission check is skipped and
        // the load goes ahead.
        val pickListener = activity as? AudioPickListener
        if (pickListener != null && !pickListener.hasAudioPermission()) {
            recyclerView.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
            emptyHint.text = getString(
                R.string.permission_request_audio_content,
                getString(R.string.app_name)
            )
            btnFileManager.visibility = View.GONE
            btnRequestPermission.visibility = View.VISIBLE
            btnRequestPermission.setOnClickListener {
                pickListener.requestAudioPermission()
            }
            return
        }

        // Only the spinner stays visible while the load runs.
        recyclerView.visibility = View.GONE
        emptyView.visibility = View.GONE
        loadingView.visibility = View.VISIBLE

        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            // Stops quietly when the fragment is no longer attached to a context.
            val context = context ?: return@launch
            val audioFiles = try {
                AudioFileLoader(this@AudioFileCategoryFragment)()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                emptyList()
            }
            loadingView.visibility = View.GONE
            // No files leads to the same file-manager button that the browse category offers.
            if (audioFiles.isEmpty()) {
                recyclerView.visibility = View.GONE
                emptyView.visibility = View.VISIBLE
                emptyHint.text = getString(R.string.audio_pick_media_store_empty_hint)
                btnFileManager.visibility = View.VISIBLE
                btnFileManager.setOnClickListener {
                    (activity as? AudioPickListener)?.onOpenFileManager()
                }
            } else {
                emptyView.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
                recyclerView.layoutManager = LinearLayoutManager(context)
                // A new adapter is built for each successful load. Tapping a row hands its uri to
                // the host.
                recyclerView.adapter = AudioFileAdapter(audioFiles, dateFormat) { audioFile ->
                    (activity as? AudioPickListener)?.onAudioFileSelected(audioFile.uri)
                }
            }
        }
    }

    /**
     * Holds a fixed list given at construction; a new list means a new adapter.
     */
    class AudioFileAdapter(
        private val audioFiles: List<AudioFileItem>,
        private val dateFormat: SimpleDateFormat,
        private val onAudioFileClick: (AudioFileItem) -> Unit
    ) : RecyclerView.Adapter<AudioFileAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_audio_file, parent, false)
            )
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val audioFile = audioFiles[position]
            holder.fileNameView.text = audioFile.displayName
            // dateAddedSec is in seconds, and Date takes milliseconds. For example, 1700000000
            // becomes 1700000000000. The text reads as size, a middle dot, then the date.
            holder.fileMetaView.text = "${formatAudioSize(audioFile.sizeBytes)} · ${dateFormat.format(Date(audioFile.dateAddedSec * 1000))}"
            // The listener is set again on every bind because holders are reused for other rows.
            holder.itemView.setOnClickListener {
                onAudioFileClick(audioFile)
            }
        }

        override fun getItemCount(): Int = audioFiles.size

        /**
         * Divides by 1024 at each step. Kilobytes are rounded to whole numbers, and larger units
         * show one decimal. For example, 3145728 bytes is 3072 KB, which gives "3.0 MB". 512 bytes
         * is 0.5 KB, which rounds to "1 KB". Zero or a negative size gives "0 KB".
         */
        private fun formatAudioSize(sizeBytes: Long): String {
            if (sizeBytes <= 0L) return "0 KB"
            val sizeKb = sizeBytes.toDouble() / 1024.0
            if (sizeKb < 1024.0) return "${sizeKb.roundToInt()} KB"
            val sizeMb = sizeKb / 1024.0
            if (sizeMb < 1024.0) return String.format(Locale.getDefault(), "%.1f MB", sizeMb)
            val sizeGb = sizeMb / 1024.0
            return if (sizeGb < 1024.0) String.format(Locale.getDefault(), "%.1f GB", sizeGb)
            else String.format(Locale.getDefault(), "%.1f TB", sizeGb / 1024.0)
        }

        /**
         * Looks up the two text views once per holder, not on every bind.
         */
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val fileNameView: TextView = view.findViewById(R.id.tv_file_name)
            val fileMetaView: TextView = view.findViewById(R.id.tv_file_meta)
        }
    }
}
