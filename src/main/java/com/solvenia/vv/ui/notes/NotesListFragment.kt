/*
 * Shows a scrolling list of notes built from a fixed in-memory list that `loadNotes` hands to
 * `NotesAdapter`. `onCreateView` inflates the view binding. `onViewCreated` then wires the
 * adapter's copy, share and more callbacks, the RecyclerView and the buttons, and calls
 * `loadNotes` last, after `notesAdapter` is assigned. The binding lives only between
 * `onCreateView` and `onDestroyView`. The `notes` field keeps the fragment's own copy of what is
 * displayed and decides whether the empty layout or the list is visible.
 */
package com.solvenia.vv.ui.notes

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.solvenia.vv.R
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.data.model.NoteType
import com.solvenia.vv.databinding.FragmentNotesListBinding

class NotesListFragment : Fragment() {

    /**
     * Non-null only between `onCreateView` and `onDestroyView`; reading `binding` outside that
     * window throws a `NullPointerException`.
     */
    private var _binding: FragmentNotesListBinding? = null
    private val binding get() = _binding!!
    /**
     * Assigned in `onViewCreated`, so `loadNotes` must run after that assignment or the `lateinit`
     * access throws.
     */
    private lateinit var notesAdapter: NotesAdapter
    /**
     * `loadNotes` replaces the contents rather than appending, so loading twice does not duplicate
     * entries.
     */
    private val notes = mutableListOf<Note>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // `attachToRoot` is false because the fragment manager attaches the returned root to the
        // container itself.
        _binding = FragmentNotesListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 初始化适配器
        notesAdapter = NotesAdapter(object : NotesAdapter.OnItemClickListener {
            // Puts the note's full content, not its summary, on the clipboard as plain text.
            override fun onCopyClick(note: Note) {
                // 复制功能：将笔记内容复制到剪贴板
                val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                val clip = android.content.ClipData.newPlainText("note content", note.content)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(context, "已复制笔记内容", Toast.LENGTH_SHORT).show()
            }

            override fun onShareClick(note: Note) {
                // 分享功能：使用系统分享
                val shareIntent = android.content.Intent().apply {
                    action = android.content.Intent.ACTION_SEND
                    putExtra(android.content.Intent.EXTRA_SUBJECT, note.title)
                    // Shares the summary when present and falls back to the full content when
                    // `summary` is null; the title travels separately in the subject extra.
                    putExtra(android.content.Intent.EXTRA_TEXT, note.summary ?: note.content)
                    type = "text/plain"
                }
                // `createChooser` shows the system picker on every share instead of reusing a
                // remembered default target.
                startActivity(android.content.Intent.createChooser(shareIntent, "分享笔记"))
            }

            override fun onMoreClick(note: Note) {
                // 更多功能：显示操作菜单
                Toast.makeText(context, "更多功能", Toast.LENGTH_SHORT).show()
            }
        })

        // 设置 RecyclerView
        binding.rvNotes.apply {
            // `LinearLayoutManager` with only a context lays items out vertically.
            layoutManager = LinearLayoutManager(context)
            adapter = notesAdapter
        }

        // 设置按钮点击事件
        binding.btnMenu.setOnClickListener {
            Toast.makeText(it.context, "菜单", Toast.LENGTH_SHORT).show()
        }

        binding.btnAddNote.setOnClickListener {
            // 跳转到原创页面
            it.findNavController().navigate(R.id.originalComposeFragment)
        }

        // 设置搜索框焦点监听
        binding.etSearch.setOnFocusChangeListener { _, _ -> }

        // 加载笔记数据
        loadNotes()
    }

    /**
     * Builds four sample notes whose `createdAt`/`updatedAt` are offsets back from now in
     * milliseconds. For example, 3600000 is one hour, 18000000 five hours, 86400000 one day and
     * 259200000 three days. The list therefore runs from newest to oldest.
     */
    private fun loadNotes() {
        // 这里使用模拟数据
        val mockNotes = listOf(
            Note(
                id = "1",
                title = "产品团队周会记录",
                content = "[AI摘要] 讨论了AI语音识别功能下一阶段的产品规划，包括技术方案、市场推广策略和用户体验优化。重点讨论了多人场景下的识别准确率提升方案。",
                noteType = NoteType.VOICE,
                tags = listOf("会议", "产品开发"),
                createdAt = System.currentTimeMillis() - 3600000,
                updatedAt = System.currentTimeMillis() - 3600000,
                todoCount = 2,
                completedTodoCount = 0
            ),
            Note(
                id = "2",
                title = "市场推广方案讨论",
                content = "针对新功能的市场策略已初步确定，需要进行用户调研和竞品分析，制定详细的推广计划。",
                noteType = NoteType.VOICE,
                tags = listOf("营销"),
                createdAt = System.currentTimeMillis() - 18000000,
                updatedAt = System.currentTimeMillis() - 18000000,
                todoCount = 0,
                completedTodoCount = 0
            ),
            Note(
                id = "3",
                title = "用户体验优化会议",
                content = "分析了最近一周的用户反馈，重点关注新手引导流程的优化，以及语音记录功能的易用性改进。",
                noteType = NoteType.VOICE,
                tags = listOf("体验设计", "产品迭代"),
                createdAt = System.currentTimeMillis() - 86400000,
                updatedAt = System.currentTimeMillis() - 86400000,
                todoCount = 3,
                completedTodoCount = 1
            ),
            Note(
                id = "4",
                title = "技术方案评审",
                content = "讨论了语音识别算法升级方案，决定采用新的深度学习模型，预计下个月完成技术验证。",
                noteType = NoteType.VOICE,
                tags = listOf("技术", "AI"),
                createdAt = System.currentTimeMillis() - 259200000,
                updatedAt = System.currentTimeMillis() - 259200000,
                todoCount = 1,
                completedTodoCount = 0
            )
        )

        notes.clear()
        notes.addAll(mockNotes)
        // `toList()` hands the adapter a separate list instance, so the adapter never receives the
        // same object this fragment keeps clearing and refilling.
        notesAdapter.submitList(notes.toList())

        // 显示/隐藏空状态
        if (notes.isEmpty()) {
            // The empty layout appears only when `notes` holds zero entries. The two views are
            // switched together so exactly one of them is visible; with the four sample notes, the
            // else branch runs.
            binding.emptyLayout.visibility = View.VISIBLE
            binding.rvNotes.visibility = View.GONE
        } else {
            binding.emptyLayout.visibility = View.GONE
            binding.rvNotes.visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference because the fragment can outlive its view, for example on the
        // back stack; `binding` must not be used after this point.
        _binding = null
    }
}
