package com.solvenia.vv.ui.document

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.document.analysis.DocumentQaSendQuestion
import app.document.analysis.PollStatusContinuation
import app.document.analysis.QaActivityCallback
import app.document.analysis.QaHistory
import app.document.analysis.loadDocumentQaCoroutine
import app.voice.UserInfoCache
import com.solvenia.vv.data.model.SubscriptionType
import java.time.LocalDateTime
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.QaHistoryItemEntity
import com.solvenia.vv.databinding.ActivityDocumentQaBinding
import com.solvenia.vv.ui.viewmodel.DocumentQaViewModel
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Questions and answers about one document ("note_id"): history from prefs, else the server; each answer kept in Room. */
class DocumentQaActivity : AppCompatActivity() {
    lateinit var binding: ActivityDocumentQaBinding
    var documentId: String? = null
    val viewModel: DocumentQaViewModel by viewModels()
    val qaAdapter = QaAdapter()
    internal lateinit var qaManager: QaHistory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDocumentQaBinding.inflate(layoutInflater)
        setContentView(binding.root)
        documentId = intent.getStringExtra("note_id")
        qaManager = QaHistory(this, documentId!!)
        binding.rvMessages.layoutManager = LinearLayoutManager(this)
        binding.rvMessages.adapter = qaAdapter
        qaAdapter.messages = qaManager.messages.toList()
        viewModel.riskView.observe(this) { QaActivityCallback(this, 1)(it) }
        viewModel.sessionView.observe(this) { QaActivityCallback(this, 2).invoke(it) }
        viewModel.auditView.observe(this) { answer ->
            QaActivityCallback(this, 3).invoke(answer)
            val item = viewModel.stateView.value?.firstOrNull() ?: return@observe
            lifecycleScope.launch(Dispatchers.IO) {
                QuickNoteDatabase.getDatabase(this@DocumentQaActivity).qaHistoryItemDao()
                    .insertOrUpdate(QaHistoryItemEntity(UUID.randomUUID().toString(), documentId!!, item.question, item.answer, System.currentTimeMillis()))
            }
        }
        binding.btnSend.setOnClickListener {
            val text = binding.etQuestion.text?.toString()?.trim().orEmpty()
            if (text.isNotEmpty()) {
                sendQuestion(text)
                binding.etQuestion.text?.clear()
            }
        }
        if (qaManager.messages.isEmpty()) {
            viewModel.stateView.observe(this) { if (qaManager.messages.isEmpty()) QaActivityCallback(this, 0)(it) }
            lifecycleScope.launch { loadDocumentQaCoroutine(this@DocumentQaActivity) }
        }
        onMessagesUpdated()
    }

    /** A non-member asks once per document (its questions counted in Room, as on the report's tab). */
    fun sendQuestion(question: String) = lifecycleScope.launch {
        val user = UserInfoCache.getInstance(this@DocumentQaActivity).loadUser()
        val isMember = user != null && user.subscriptionType != SubscriptionType.FREE && user.memberExpireTime?.isAfter(LocalDateTime.now()) == true
        if (!isMember && withContext(Dispatchers.IO) { QuickNoteDatabase.getDatabase(this@DocumentQaActivity).qaHistoryItemDao().countByNoteId(documentId!!) } >= 1) {
            PollStatusContinuation(this@DocumentQaActivity).invoke(this)
            return@launch
        }
        qaManager.addMessage("user", question)
        qaAdapter.messages = qaManager.messages.toList()
        qaAdapter.notifyDataSetChanged()
        onMessagesUpdated()
        DocumentQaSendQuestion(this@DocumentQaActivity, question)()
    }

    fun onMessagesUpdated() {
        if (qaAdapter.itemCount > 0) binding.rvMessages.scrollToPosition(qaAdapter.itemCount - 1)
    }
}
