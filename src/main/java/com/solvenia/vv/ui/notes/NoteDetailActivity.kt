/*
 * Shows a meeting transcript as a chat list, filled from a fixed set of five sample messages when
 * the screen is created. onCreate builds the adapter before loading, and the messages list holds
 * the current items while the adapter only ever receives copies of it.
 */
package com.solvenia.vv.ui.notes

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.solvenia.vv.data.model.ChatMessage
import com.solvenia.vv.databinding.ActivityNoteDetailBinding

class NoteDetailActivity : AppCompatActivity() {

    private lateinit var binding: ActivityNoteDetailBinding
    internal lateinit var chatAdapter: ChatAdapter
    /**
     * Working list; the adapter gets snapshots of it, never this instance.
     */
    internal val messages = mutableListOf<ChatMessage>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNoteDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Must run before loadMeetingData, which submits to chatAdapter; reading the lateinit
        // field earlier would throw UninitializedPropertyAccessException.
        setupRecyclerView()
        setupClickListeners()
        loadMeetingData()
    }

    private fun setupRecyclerView() {
        chatAdapter = ChatAdapter { message ->
            // 点击消息
        }

        binding.rvChatMessages.apply {
            layoutManager = LinearLayoutManager(this@NoteDetailActivity)
            adapter = chatAdapter
        }
    }

    private fun setupClickListeners() {
        binding.btnBack.setOnClickListener {
            finish()
        }

        binding.btnSettings.setOnClickListener {
            // 设置
        }

        binding.btnMarkKey.setOnClickListener {
            // 标记关键
        }

        binding.btnRecord.setOnClickListener {
            // 录音
        }

        binding.btnSummary.setOnClickListener {
            // 会议总结
        }
    }

    private fun loadMeetingData() {
        val demoMessages = listOf(
            ChatMessage(1, "李先生(产品)", "orange", "15:26", "我们计划在下一季度推出AI语音记录功能的市场测试版", false),
            ChatMessage(2, "孙女士(研发)", "green", "15:28", "当前准确率已达到92%，针对多人场景的识别还需优化", false),
            ChatMessage(3, "李先生(产品)", "orange", "15:30", "产品定位是企业会议场景，下周二提交完整方案，务必关注隐私安全与用户权限管理", true),
            ChatMessage(4, "陈经理(市场)", "purple", "15:33", "建议先小范围试用收集反馈，完整的营销方案将在月底前准备好", false),
            ChatMessage(5, "李先生(产品)", "orange", "15:35", "如果测试顺利，我们可以在Q4正式上线，各部门将安排相关培训", false)
        )

        // Clearing first keeps a repeated load from appending the same messages twice.
        messages.clear()
        messages.addAll(demoMessages)
        // A copy is submitted because ListAdapter diffs against the list it was handed; passing
        // messages itself and mutating it later would leave no difference to detect.
        chatAdapter.submitList(messages.toList())

        // 检查是否有消息
        if (messages.isEmpty()) {
            binding.emptyLayout.visibility = android.view.View.VISIBLE
            binding.rvChatMessages.visibility = android.view.View.GONE
        } else {
            // With messages present the list scrolls to the newest one: five messages give
            // position 4.
            binding.emptyLayout.visibility = android.view.View.GONE
            binding.rvChatMessages.visibility = android.view.View.VISIBLE
            // 滚动到底部
            binding.rvChatMessages.scrollToPosition(messages.size - 1)
        }
    }
}
