/*
 * Builds the two-tab pager for the recording detail screen. It first loads local data off the main
 * thread: the stored note, which gives the segment count and the distinct speaker names in its
 * transcription JSON, and a sync status that comes from the intent or from NoteSyncStatusLoader.
 * It then installs an adapter whose fragment factories pass those values as arguments, and
 * attaches a TabLayoutMediator that receives the sync flag. Each load failure falls back to null,
 * so the tabs are still built. Call it from a main-thread coroutine, because the view work runs
 * after the IO switches return.
 */
package app.recording

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.solvenia.vv.data.local.entity.TranscriptionSegment
import com.solvenia.vv.ui.voice.RecordingDetailFragment
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import com.solvenia.vv.ui.voice.RecordingTranscriptionFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SetupFragmentsAndTabs(
    private val activity: RecordingDetailHostActivity,
    private val noteTitle: String
) {
    suspend operator fun invoke() {
        // 获取本地转文字数据信息
        val localNote = try {
            withContext(Dispatchers.IO) { NoteByIdLoader(activity).load() }
        } catch (e: Exception) {
            null
        }
        
        // A missing note or a failed load gives 0, so the transcription tab always gets a
        // localCount argument.
        val localSegmentCount = localNote?.segmentCount?.toLong() ?: 0L
        
        // 提取发言人列表
        val speakers = try {
            // Blank JSON and the literal empty array skip parsing and leave speakers null, so no
            // speakers argument is added. Malformed JSON also ends as null through the catch.
            if (localNote != null && !localNote.transcriptionJson.isNullOrBlank() && 
                localNote.transcriptionJson != "[]") {
                val gson = com.google.gson.Gson()
                val segments = gson.fromJson(
                    localNote.transcriptionJson,
                    Array<com.solvenia.vv.data.local.entity.TranscriptionSegment>::class.java
                )
                val speakerList = mutableListOf<String>()
                // Segments whose speakerName is null add nothing to the list.
                segments.forEach { segment ->
                    segment.speakerName?.let { speakerName ->
                        speakerList.add(speakerName)
                    }
                }
                // distinct keeps the order in which names first appear, so A, B, A becomes [A, B].
                // The ArrayList form is what putStringArrayList needs.
                speakerList.distinct().toCollection(ArrayList())
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
        
        // 获取同步状态（优先从Intent，否则在IO线程加载）
        val transcriptionSyncStatus = activity.intent.getStringExtra("transcriptionSyncStatus")
            ?: try {
                // This runs only when the intent has no transcriptionSyncStatus extra. A failed
                // load leaves the status null, which counts as not synced.
                withContext(Dispatchers.IO) { NoteSyncStatusLoader(activity).load() }
            } catch (e: Exception) {
                null
            }
        // Only an exact match with the fixed status string counts as synced; null or any other
        // value gives false.
        val isSynced = transcriptionSyncStatus == "已同步"
        
        // 创建主fragment和转文字fragment
        fun createDetailFragment(): Fragment {
        val detailFragment = RecordingDetailFragment(activity.quickNoteApi)
        detailFragment.arguments = Bundle().apply {
            putString("noteId", activity.noteId)
            putString("title", noteTitle)
        }
        return detailFragment
        }
        fun createTranscriptionFragment(): Fragment {
        val transcriptionFragment = RecordingTranscriptionFragment(activity.quickNoteApi)
        transcriptionFragment.arguments = Bundle().apply {
            putString("noteId", activity.noteId)
            putLong("localCount", localSegmentCount)
            if (speakers != null) {
                putStringArrayList("speakers", speakers)
            }
        }
        return transcriptionFragment
        }
        // The list order fixes the tab positions, and its size gives the page count.
        val fragments = listOf<() -> Fragment>({ createDetailFragment() }, { createTranscriptionFragment() })
        val binding = activity.binding
        // A new fragment is created for each request by position: 0 is the detail tab and 1 is
        // the transcription tab.
        binding.viewPager.adapter = object : FragmentStateAdapter(activity) {
            override fun getItemCount(): Int = fragments.size

            override fun createFragment(position: Int): Fragment = fragments[position]()
        }
        // attach must follow setting the adapter, because the mediator builds its tabs from the
        // pager's adapter and fails without one.
        TabLayoutMediator(binding.tabLayout, binding.viewPager, DetailTabConfigurator(activity, isSynced)).attach()
    }
}
