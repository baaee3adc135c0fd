package com.solvenia.vv.ui.voice

import android.Manifest
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.dialog.SpeakerNoteDialog
import app.dialog.TodoEditDialog
import app.note.nav.NoteDetailNavigator
import com.solvenia.vv.R
import com.solvenia.vv.TestApp
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.data.model.NoteType
import com.solvenia.vv.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/** A voice note opened from home: its summary tab shows the server's summary of its transcript, its transcript tab the segments; its title and key decisions edited are saved; a time picked for a to-do sets its reminder, which its edits keep. */
@RunWith(RobolectricTestRunner::class)
class RecordingDetailTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var noteId: String
    private lateinit var controller: ActivityController<RecordingDetailHostActivity>

    @Before
    fun setUp() {
        TestApp.start()
        val token = TestApp.signIn("13800000009")
        val note = StubServer.addNote(token, "周会", "VOICE")
        note.addProperty("transcriptionSyncStatus", "已同步")
        noteId = note.get("id").asString
        StubServer.addSegment(noteId, "Guest-1", "人物1", "本周上线新版本。我们决定下周一发布。", 0)
        StubServer.addSegment(noteId, "Guest-2", "人物2", "小王需要周五前写完测试。", 10)
        TestApp.pastConsent()
    }

    @After
    fun tearDown() {
        TestApp.stop()
    }

    private fun waitFor(check: () -> Boolean) = TestApp.waitUntil(check)

    private fun openDetail(): RecordingDetailHostActivity {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val note = Note(noteId, "周会", "", NoteType.VOICE, createdAt = 0, updatedAt = 0, sumStatus = "yes", recordingType = "REALTIME")
        NoteDetailNavigator.openNote(home, home.lifecycleScope, KoinJavaComponent.get(QuickNoteApiService::class.java), note) {}
        controller = Robolectric.buildActivity(RecordingDetailHostActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        return controller.get()
    }

    @Test
    fun summaryAndTranscriptOfTheNote() {
        val detail = openDetail()
        waitFor { detail.findViewById<TextView>(R.id.tv_brief)?.text.toString() == "本周上线新版本。我们决定下周一发布。" }
        waitFor { detail.findViewById<LinearLayout>(R.id.ll_todos).childCount == 1 }
        // the summary kept on the phone flags home to reload its notes
        waitFor { app.getSharedPreferences("refresh_flags", android.content.Context.MODE_PRIVATE).getBoolean("needs_refresh", false) }
        detail.binding.viewPager.currentItem = 1
        waitFor { detail.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler)?.adapter?.itemCount ?: 0 >= 2 }
        val row = detail.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler).apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
            .findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("本周上线新版本。我们决定下周一发布。", row.findViewById<TextView>(R.id.tvText).text.toString())
    }

    @Test
    fun summaryWithNullPartsStillShowsItsBriefAndOverview() {
        StubServer.notes.first { it.get("id").asString == noteId }.addProperty("summaryData",
            """{"brief":"本周上线新版本。","overview":"讨论了发布安排。","keywords":null,"core_points":null,"sections":null}""")
        val detail = openDetail()
        waitFor { detail.findViewById<TextView>(R.id.tv_brief)?.text.toString() == "本周上线新版本。" }
        assertEquals("讨论了发布安排。", detail.findViewById<TextView>(R.id.tv_overview).text.toString())
    }

    @Test
    fun titleEditedFromThePencilIsSaved() {
        // recorded on this phone: the recording's own row holds the title too
        kotlinx.coroutines.runBlocking(kotlinx.coroutines.Dispatchers.IO) { com.solvenia.vv.data.local.QuickNoteDatabase.getDatabase(app).localVoiceNoteDao()
            .insert(com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity(noteId = noteId, title = "周会", scenario = "通用录音")) }
        val detail = openDetail()
        waitFor { detail.binding.tvMeetingName.text.toString() == "周会" }
        detail.binding.btnEditTitle.performClick()
        waitFor { ShadowDialog.getLatestDialog() is SpeakerNoteDialog }
        val dialog = ShadowDialog.getLatestDialog() as SpeakerNoteDialog
        assertEquals("周会", dialog.binding.editNote.text.toString())
        dialog.binding.editNote.setText("周会纪要")
        dialog.binding.btnSave.performClick()
        waitFor { detail.binding.tvMeetingName.text.toString() == "周会纪要" }
        assertEquals("周会纪要", StubServer.notes.first { it.get("id").asString == noteId }.get("title").asString)
        detail.binding.btnEditTitle.performClick()
        waitFor { (ShadowDialog.getLatestDialog() as? SpeakerNoteDialog)?.takeIf { it !== dialog } != null }
        assertEquals("周会纪要", (ShadowDialog.getLatestDialog() as SpeakerNoteDialog).binding.editNote.text.toString())
    }

    @Test
    fun editedKeyDecisionsAreSaved() {
        val detail = openDetail()
        waitFor { detail.findViewById<TextView>(R.id.tv_key_decisions)?.text?.contains("下周一发布") == true }
        detail.findViewById<TextView>(R.id.btn_edit_key_decisions).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etContent).setText("下周二发布")
        dialog.findViewById<TextView>(R.id.btnAdd).performClick() // a row added keeps the edit above it
        dialog.findViewById<TextView>(R.id.btnSave).performClick()
        waitFor { StubServer.notes.first { it.get("id").asString == noteId }.get("summaryData").asString.contains("下周二发布") }
        waitFor { detail.findViewById<TextView>(R.id.tv_key_decisions).text.contains("下周二发布") }
    }

    @Test
    fun todoAddedOnTheDetailIsKeptOnTheServer() {
        val detail = openDetail()
        waitFor { detail.findViewById<LinearLayout>(R.id.ll_todos)?.childCount == 1 }
        detail.findViewById<View>(R.id.btn_add_todo).performClick()
        val dialog = ShadowDialog.getLatestDialog() as TodoEditDialog
        dialog.binding.etContent.setText("周五前交报告")
        dialog.binding.btnSave.performClick()
        waitFor { synchronized(StubServer::class.java) { StubServer.todos.any { it.get("noteId").asString == noteId && it.get("content").asString == "周五前交报告" } } }
        waitFor { detail.findViewById<LinearLayout>(R.id.ll_todos).childCount == 2 }
        // its due time as the API takes it: local, with no zone (home reads it so)
        val due = synchronized(StubServer::class.java) { StubServer.todos.first { it.get("content").asString == "周五前交报告" }.get("dueDate").asString }
        assertTrue(due, Regex("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}").matches(due))
    }

    @Test
    fun todoEditedOnTheDetailKeepsItsReminder() {
        val detail = openDetail()
        waitFor { detail.findViewById<LinearLayout>(R.id.ll_todos)?.childCount == 1 }
        val row = { detail.findViewById<LinearLayout>(R.id.ll_todos).getChildAt(0) }
        row().findViewById<View>(R.id.btnAlarmClock).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        // the list reloaded from the server still knows the reminder (the alarm button goes)
        waitFor { row().findViewById<View>(R.id.btnAlarmClock).visibility == View.GONE }
        val todoId = synchronized(StubServer::class.java) { StubServer.todos.first { it.get("noteId").asString == noteId }.get("id").asString }
        val local = { kotlinx.coroutines.runBlocking(kotlinx.coroutines.Dispatchers.IO) {
            com.solvenia.vv.data.local.QuickNoteDatabase.getDatabase(app).todoDao().getTodoById(todoId)!!.let { it.reminderTime to it.alarmId } } }
        val reminder = local()
        row().findViewById<View>(R.id.btnEdit).performClick()
        (ShadowDialog.getLatestDialog() as TodoEditDialog).apply { binding.etContent.setText("小王周四前写完测试"); binding.btnSave.performClick() }
        waitFor { row().findViewById<TextView>(R.id.tvContent).text.toString() == "小王周四前写完测试" }
        assertTrue(reminder.second != null)
        assertEquals(reminder, local())
        assertEquals(View.GONE, row().findViewById<View>(R.id.btnAlarmClock).visibility)
    }

    @Test
    fun pickedTimeOfAnEditedTodoSetsItsReminder() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        val detail = openDetail()
        waitFor { detail.findViewById<LinearLayout>(R.id.ll_todos)?.childCount == 1 }
        detail.findViewById<LinearLayout>(R.id.ll_todos).getChildAt(0).findViewById<View>(R.id.btnEdit).performClick()
        (ShadowDialog.getLatestDialog() as TodoEditDialog).binding.btnSelectTime.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.settle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.settle()
        assertEquals(10001, shadowOf(detail).lastRequestedPermission.requestCode)
        // the system's permission screen pauses the detail; back on it, the reminder is confirmed
        controller.pause().resume()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        waitFor { alarms.peekNextScheduledAlarm() != null }
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        TestApp.settle()
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(noteId, shadowOf(n.contentIntent).savedIntent.getStringExtra("noteId"))
    }
}
