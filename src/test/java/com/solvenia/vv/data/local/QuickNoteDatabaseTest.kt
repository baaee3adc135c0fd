package com.solvenia.vv.data.local

import app.voice.TodoStatus
import com.bumptech.glide.e_2
import com.solvenia.vv.data.local.entity.NoteEntity
import com.solvenia.vv.data.local.entity.TodoEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class QuickNoteDatabaseTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun noteAndTodoAreSavedAndReadBack() = runBlocking(Dispatchers.IO) {
        val db = QuickNoteDatabase.getDatabase(RuntimeEnvironment.getApplication())
        val now = System.currentTimeMillis()
        db.noteDao().insertNote(NoteEntity("n1", "会议", "内容", "VOICE", listOf("a"), now, now, metadata = mapOf("recordingType" to "LIVE")))
        val note = db.noteDao().getNoteById("n1")!!
        assertEquals("会议", note.title)
        assertEquals("LIVE", note.toNote().metadata?.get("recordingType"))

        // A to-do counts as valid while it is open and not past its due date.
        val todos = db.todoDao()
        todos.insertTodos(listOf(
            TodoEntity(id = "t1", noteId = "n1", content = "发邮件", dueDate = now + 60_000),
            TodoEntity(id = "t2", noteId = "n1", content = "已过期", dueDate = now - 60_000)
        ))
        assertEquals("发邮件", todos.getTodoById("t1")!!.content)
        assertEquals(1, todos.getValidTodoCountByNoteId("n1", now))
        assertEquals(TodoStatus.NORMAL, e_2.j(todos.getTodoById("t1")!!))
        assertEquals(TodoStatus.EXPIRED, e_2.j(todos.getTodoById("t2")!!))
        todos.completeTodo(now, now, "t1")
        assertTrue(todos.getTodoById("t1")!!.isCompleted)
        assertEquals(0, todos.getValidTodoCountByNoteId("n1", now))
        assertEquals(1, todos.getCompletedTodoCountByNoteId("n1"))
        // The derived status: done before the due date is COMPLETED, done after it COMPLETED_OVERDUE.
        todos.completeTodo(now, now, "t2")
        assertEquals(TodoStatus.COMPLETED, e_2.j(todos.getTodoById("t1")!!))
        assertEquals(TodoStatus.COMPLETED_OVERDUE, e_2.j(todos.getTodoById("t2")!!))
    }
}
