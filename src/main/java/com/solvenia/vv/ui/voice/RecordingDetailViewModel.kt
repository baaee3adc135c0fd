package com.solvenia.vv.ui.voice

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.alarm.AlarmScheduler
import app.summary.SummaryJsonParser
import app.voice.ParsedSummary
import app.voice.StatusPoller
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.data.remote.dto.CreateTodoRequest
import com.solvenia.vv.data.remote.dto.UpdateTodoRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import app.recording.RecordingStatusPoller

class RecordingDetailViewModel(
    application: Application,
    internal val apiService: QuickNoteApiService
) : AndroidViewModel(application) {

    /**
     * Stays "unknown" until the first update arrives, and becomes "failed" on error.
     */
    internal val mutableStatus = MutableLiveData("unknown")
    val status: LiveData<SummaryStatus> = mutableStatus.map {
        when (it) { "ready" -> SummaryStatus.DONE; "running" -> SummaryStatus.IN_PROGRESS; else -> SummaryStatus.PENDING }
    }
    /** The status string itself ("running", "ready" …). */
    internal val statusLive: LiveData<String> get() = mutableStatus
    /** The summary JSON as the server keeps it (null until loaded). */
    internal val summaryJson: LiveData<String?> get() = mutableResult

    /** The summary JSON of the note; [result] is it parsed. */
    internal val mutableResult = MutableLiveData<String?>(null)
    val result: LiveData<ParsedSummary?> = mutableResult.map { json -> json?.let { SummaryJsonParser.parseSummaryJson(it) } }

    private val todoDao get() = QuickNoteDatabase.getDatabase(getApplication()).todoDao()

    /** Posted once a to-do is added, edited or deleted (server and local), so the detail shows its list again. */
    val todosChanged = MutableLiveData<Unit>()

    /**
     * Each call starts a further poll without stopping earlier ones. Polls end when the ViewModel
     * is cleared.
     */
    fun loadSummary(noteId: String) {
        viewModelScope.launch {
            RecordingStatusPoller(this@RecordingDetailViewModel, noteId).run()
        }
    }

    /** The detail's load is its summary's. */
    fun loadRecordingDetail(noteId: String) = loadSummary(noteId)

    /** Asks the server for a new summary, then polls it again. */
    fun retry(noteId: String) {
        viewModelScope.launch {
            StatusPoller(getApplication(), apiService).triggerSummary(noteId)
            RecordingStatusPoller(this@RecordingDetailViewModel, noteId).run()
        }
    }

    /** The note's to-dos from the server, stored locally with their reminders; the local copy when the server fails. */
    suspend fun getTodosForNote(noteId: String): List<TodoEntity> = withContext(Dispatchers.IO) {
        try {
            // A reminder (its time and alarm) lives only on the phone: the local row's is kept
            val local = todoDao.getTodosByNoteId(noteId).first().associateBy { it.id }
            val todos = apiService.getTodosByNoteId(noteId).body()!!.data!!.map { TodoEntity.fromDTO(it) }
                .map { t -> local[t.id]?.let { t.copy(reminderTime = it.reminderTime ?: t.reminderTime, alarmId = it.alarmId ?: t.alarmId) } ?: t }
            todoDao.insertTodos(todos)
            todos
        } catch (e: Exception) {
            todoDao.getTodosByNoteId(noteId).first()
        }
    }

    /** A time as the to-do API takes it: device-local, with no zone offset (as the home and report edits send it). */
    private val iso = { t: Long? -> t?.let { java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).format(java.util.Date(it)) } }

    fun addTodo(todo: TodoEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            val dto = try { apiService.createTodo(CreateTodoRequest(todo.content, todo.noteId, iso(todo.dueDate), iso(todo.reminderTime))).body()?.data } catch (e: Exception) { null }
            todoDao.insertTodo(dto?.let { TodoEntity.fromDTO(it) } ?: todo)
            todosChanged.postValue(Unit)
        }
    }

    /** Saves an edited to-do on the server and locally; a reminder time (re)schedules its alarm. */
    fun updateTodo(todo: TodoEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            val alarmId = todo.reminderTime?.let { AlarmScheduler.scheduleAlarm(getApplication(), todo.id, todo.alarmId, it, todo.content, todo.noteId) }
            todoDao.updateTodo(todo.copy(alarmId = alarmId ?: todo.alarmId, updatedAt = System.currentTimeMillis()))
            try { apiService.updateTodo(todo.serverId ?: todo.id, UpdateTodoRequest(todo.content, iso(todo.dueDate), null)) } catch (e: Exception) { }
            todosChanged.postValue(Unit)
        }
    }

    fun deleteTodo(todo: TodoEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            AlarmScheduler.cancelAlarm(getApplication(), todo.id, todo.alarmId)
            todoDao.deleteTodo(todo)
            try { apiService.deleteTodo(todo.serverId ?: todo.id) } catch (e: Exception) { }
            todosChanged.postValue(Unit)
        }
    }

    /** Replaces the given parts of the summary (null keeps a part) and saves it to the server and locally. */
    suspend fun updateSummaryPartial(noteId: String, keyDecisions: List<String>?, todos: List<String>?, title: String?, corePoints: List<String>?) {
        val obj = JSONObject(mutableResult.value ?: return)
        keyDecisions?.let { obj.put("key_decisions", JSONArray(it)) }
        todos?.let { obj.put("todos", JSONArray(it)) }
        corePoints?.let { obj.put("core_points", JSONArray(it)) }
        val json = obj.toString()
        if (apiService.updateNoteSummary(noteId, mapOf("summary_data" to json)).isSuccessful) {
            mutableResult.value = json
            withContext(Dispatchers.IO) { app.recording.PublishSummaryTask(this@RecordingDetailViewModel, noteId, json).run() }
        }
    }
}
