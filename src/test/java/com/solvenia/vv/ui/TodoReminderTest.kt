package com.solvenia.vv.ui

import android.Manifest
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.Notification
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import app.dialog.TodoEditDialog
import app.note.nav.NoteDetailNavigator
import com.google.gson.JsonObject
import com.solvenia.vv.R
import com.solvenia.vv.TestApp
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.data.model.NoteType
import com.solvenia.vv.ui.knowledge.KnowledgeBaseActivity
import com.solvenia.vv.ui.knowledge.KnowledgeBaseFragment
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import org.koin.java.KoinJavaComponent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Locale
import stubserver.StubServer

/** A to-do: its edit dialog saves to the server; its alarm icon on home (with or without calendar access, 10001), in the knowledge base and in the note detail schedules a reminder whose notification opens the note. */
@RunWith(RobolectricTestRunner::class)
class TodoReminderTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var todo: TodoEntity

    @Before
    fun setUp() {
        TestApp.start()
        val token = TestApp.signIn("13800000005")
        val note = StubServer.addNote(token, "周会纪要", "VOICE")
        StubServer.todos.add(JsonObject().apply {
            addProperty("id", 7); add("userId", note.get("userId")); add("noteId", note.get("id"))
            addProperty("content", "发邮件"); addProperty("isCompleted", false)
        })
        todo = TodoEntity(id = "7", content = "发邮件", noteId = note.get("id").asString, serverId = "7")
        TestApp.pastConsent()
    }

    @After
    fun tearDown() {
        TestApp.stop()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun home() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    @Test
    fun editAndDeleteReachTheServer() {
        home().todoGroupAdapter.onMoreClick!!(todo)
        val dialog = ShadowDialog.getLatestDialog() as TodoEditDialog
        dialog.binding.etContent.setText("发周报")
        dialog.binding.btnSave.performClick()
        val end = System.currentTimeMillis() + 10_000
        while (StubServer.todos[0].get("content").asString != "发周报" && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
        assertEquals("发周报", StubServer.todos[0].get("content").asString)
        home().todoGroupAdapter.onTimeClick!!(todo)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.waitUntil { idle(); synchronized(StubServer::class.java) { StubServer.todos.isEmpty() } }
    }

    @Test
    fun dueTimeEditedOnHomeUnderADeviceLanguageWithItsOwnDigitsReachesTheServerInAsciiDigits() {
        val language = Locale.getDefault()
        Locale.setDefault(Locale("fa")) // Persian: SimpleDateFormat writes ۲۰۹۹ for 2099
        try {
            home().todoGroupAdapter.onMoreClick!!(todo)
            val dialog = ShadowDialog.getLatestDialog() as TodoEditDialog
            dialog.binding.btnSelectTime.performClick()
            (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2099, 0, 2) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(9, 30) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            dialog.binding.btnSave.performClick()
            TestApp.waitUntil { idle(); synchronized(StubServer::class.java) { StubServer.todos[0].has("dueDate") } }
            assertEquals("2099-01-02T09:30:00", StubServer.todos[0].get("dueDate").asString)
        } finally {
            Locale.setDefault(language)
        }
    }

    @Test
    fun reminderSchedulesAlarmThatNotifies() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        home().todoGroupAdapter.onAddClick!!(todo)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        idle()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        idle()
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("发邮件", n.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(todo.noteId, shadowOf(n.contentIntent).savedIntent.getStringExtra("noteId"))
    }

    /** Fires the one alarm scheduled and checks its notification opens the to-do's note. */
    private fun alarmNotifiesForTheNote() {
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        TestApp.waitUntil { idle(); alarms.peekNextScheduledAlarm() != null }
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        idle()
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(todo.noteId, shadowOf(n.contentIntent).savedIntent.getStringExtra("noteId"))
    }

    @Test
    fun reminderFromKnowledgeBase() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        val main = home()
        main.noteAdapter.onViewMoreClick()
        val kb = Robolectric.buildActivity(KnowledgeBaseActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        (kb.supportFragmentManager.fragments.single() as KnowledgeBaseFragment).todoGroupAdapter.onAddClick!!(todo)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        alarmNotifiesForTheNote()
    }

    @Test
    fun reminderFromNoteDetail() {
        StubServer.notes.first { it.get("id").asString == todo.noteId }.addProperty("transcriptionSyncStatus", "已同步")
        StubServer.addSegment(todo.noteId!!, "Guest-1", "人物1", "本周上线新版本。", 0)
        val main = home()
        val note = Note(todo.noteId!!, "周会纪要", "", NoteType.VOICE, createdAt = 0, updatedAt = 0, sumStatus = "yes", recordingType = "REALTIME")
        NoteDetailNavigator.openNote(main, main.lifecycleScope, KoinJavaComponent.get(QuickNoteApiService::class.java), note) {}
        val detail = Robolectric.buildActivity(RecordingDetailHostActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        TestApp.waitUntil { idle(); detail.findViewById<LinearLayout>(R.id.ll_todos)?.childCount ?: 0 > 0 }
        detail.findViewById<LinearLayout>(R.id.ll_todos).getChildAt(0).findViewById<View>(R.id.btnAlarmClock).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        alarmNotifiesForTheNote()
    }

    @Test
    fun calendarPermissionAskedThenReminderSet() {
        val main = home()
        main.todoGroupAdapter.onAddClick!!(todo)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        idle()
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(10001, asked.requestCode)
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        main.onRequestPermissionsResult(10001, asked.requestedPermissions, intArrayOf(0, 0))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        alarmNotifiesForTheNote()
    }
}
