package com.solvenia.vv.ui.document

import android.app.Activity
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.core.content.FileProvider
import app.config.ConfigManager
import app.voice.DialogHelper
import app.voice.ExportType
import app.voice.UserInfoCache
import com.google.gson.JsonObject
import com.solvenia.vv.R
import com.solvenia.vv.TestApp
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.model.SubscriptionType
import com.solvenia.vv.ui.MainActivity
import com.solvenia.vv.ui.membership.MembershipActivity
import java.io.File
import java.time.Duration
import java.util.Calendar
import java.time.LocalDateTime
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/** A document is picked from the app's start, uploaded, analysed on the server, its report shown and questioned, a reminder set on its to-dos. */
@RunWith(RobolectricTestRunner::class)
class DocumentAnalysisTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val text = "本项目计划在三月上线。团队需要在周五前提交测试报告。预算为十万元。\n风险在于人手不足。"

    @Before
    fun setUp() {
        TestApp.start()
        TestApp.pastConsent()
        TestApp.signIn("13800000010")
        kotlinx.coroutines.runBlocking { ConfigManager.getInstance(app).fetchRemote(true) }
    }

    @After
    fun tearDown() {
        TestApp.stop()
    }

    private fun <T> waitFor(get: () -> T?) = TestApp.waitFor(20_000, Duration.ofMillis(100), get = get)

    /** Home, then the document entry (the bottom bar's document item, as MainActivityCallbacks opens it). */
    private fun documentScreen(): DocumentAnalysisActivityNew {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.binding.bottomNavigation.selectedItemId = R.id.nav_document
        val opened = shadowOf(home).nextStartedActivityForResult.intent
        shadowOf(home).nextStartedActivity // the same start
        assertEquals(DocumentAnalysisActivityNew::class.java.name, opened.component?.className)
        return Robolectric.buildActivity(DocumentAnalysisActivityNew::class.java, opened).setup().get()
    }

    /** Picks the document [file], chooses the analysis [card] as its reader and opens the progress page ([beforeUpload] first). */
    private fun progress(file: File, card: Int = R.id.card_general_analysis, beforeUpload: () -> Unit = {}): DocumentAnalysisProgressActivity {
        val screen = documentScreen()
        screen.findViewById<View>(R.id.upload_card).performClick()
        val picker = waitFor { shadowOf(screen).nextStartedActivityForResult }!!
        val uri = FileProvider.getUriForFile(app, "com.solvenia.vv.fileprovider", file)
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        screen.findViewById<View>(card).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).findViewById<View>(R.id.card_reader)!!.performClick()
        val toProgress = waitFor { shadowOf(screen).nextStartedActivity?.takeIf { it.component?.className == DocumentAnalysisProgressActivity::class.java.name } }!!
        beforeUpload()
        return Robolectric.buildActivity(DocumentAnalysisProgressActivity::class.java, toProgress).setup().get()
    }

    /** Picks the document [file], chooses general analysis as its reader and follows the progress page to the report. */
    private fun analyse(file: File): DocumentAnalysisReportActivity {
        val progress = progress(file)
        val toReport = waitFor { shadowOf(progress).nextStartedActivity } ?: error(progress.binding.tvStatus.text.toString())
        assertEquals(DocumentAnalysisReportActivity::class.java.name, toReport.component!!.className)
        return Robolectric.buildActivity(DocumentAnalysisReportActivity::class.java, toReport).setup().get()
    }

    private fun docFile() = File(app.getExternalFilesDir("exports"), "plan.txt").apply { writeText(text) }

    @Test
    fun pickedDocumentIsAnalysedIntoItsReport() {
        val report = analyse(docFile())
        val note = StubServer.documents.values.single()
        assertEquals("GENERAL_ANALYSIS", note.get("scenario").asString)
        assertEquals("READER", note.get("analysisRole").asString)
        assertEquals("本项目计划在三月上线。团队需要在周五前提交测试报告。", waitFor { report.analysisResponse?.summary })
        assertTrue(waitFor { report.binding.evaluationContainer.childCount.takeIf { it > 0 } } != null)
        assertEquals(1, StubServer.todos.count { it.get("content").asString == "团队需要在周五前提交测试报告。" })
    }

    @Test
    fun roleTappedTwiceQuicklyOpensOneProgressPage() {
        val screen = documentScreen()
        screen.findViewById<View>(R.id.upload_card).performClick()
        val picker = waitFor { shadowOf(screen).nextStartedActivityForResult }!!
        val uri = FileProvider.getUriForFile(app, "com.solvenia.vv.fileprovider", docFile())
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        screen.findViewById<View>(R.id.card_general_analysis).performClick()
        val reader = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).findViewById<View>(R.id.card_reader)!!
        // the second tap lands before the first one's delayed launch has run
        reader.performClick()
        reader.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val started = generateSequence { shadowOf(screen).nextStartedActivity }.toList()
        assertEquals(1, started.count { it.component?.className == DocumentAnalysisProgressActivity::class.java.name })
    }

    @Test
    fun reportTodoAlarmAsksForTheCalendarThenTakesTheDayAndTimePicked() {
        val report = analyse(docFile())
        waitFor { report.findViewById<View>(R.id.btnAlarmClock) }!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        TestApp.settle()
        assertEquals(10001, shadowOf(report).lastRequestedPermission.requestCode)
        report.onRequestPermissionsResult(10001, shadowOf(report).lastRequestedPermission.requestedPermissions, intArrayOf(0, 0))
        val alarm = ShadowDialog.getLatestDialog() as app.dialog.TodoAlarmDialog
        alarm.findViewById<View>(R.id.tv_alarm_date).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2099, 0, 2) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.settle()
        alarm.findViewById<View>(R.id.tv_alarm_time).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(9, 30) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.settle()
        val picked = Calendar.getInstance().apply { timeInMillis = alarm.selectedTime }
        assertEquals(listOf(2099, 0, 2, 9, 30), listOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE).map { picked[it] })
        alarm.findViewById<View>(R.id.btn_confirm).performClick()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        assertEquals(alarm.selectedTime, waitFor { alarms.peekNextScheduledAlarm() }!!.getTriggerAtMs())
        // its notification opens the document's note
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        TestApp.settle()
        val n = shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications.single()
        assertEquals(report.intent.getStringExtra("note_id"), shadowOf(n.contentIntent).savedIntent.getStringExtra("noteId"))
    }

    @Test
    fun questionIsAnsweredFromTheDocumentAndNonMemberLimitHolds() {
        val report = analyse(docFile())
        waitFor { report.analysisResponse }
        report.binding.tabLayout.getTabAt(1)!!.select()
        waitFor { report.callback.items.lastOrNull { it.role == "assistant" } } // the greeting: the history has loaded
        fun ask(q: String) {
            report.binding.etQuestion.setText(q)
            report.binding.btnSendQuestion.performClick()
        }
        ask("预算是多少？")
        val answer = waitFor { report.callback.items.lastOrNull()?.content?.takeIf { it.contains("预算为十万元") } }
        assertTrue(answer != null)
        val dao = QuickNoteDatabase.getDatabase(app).qaHistoryItemDao()
        val kept = { java.util.concurrent.Executors.newSingleThreadExecutor().submit<Int> { dao.countByNoteId(report.documentId!!) }.get() }
        assertEquals(1, waitFor { kept().takeIf { it == 1 } })
        // a free user's second question is stopped with the upgrade offer
        val before = report.callback.items.size
        ask("风险是什么？")
        assertTrue(waitFor { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.takeIf { it.isShowing } } != null)
        assertEquals(before, report.callback.items.size)
        // back on the summary tab, the report stands in place of the questions
        report.binding.tabLayout.getTabAt(0)!!.select()
        assertEquals(View.VISIBLE, report.binding.reportLayout.visibility)
        assertEquals(View.GONE, report.binding.qaLayout.visibility)
        // and back on the questions, the one asked is shown once
        report.binding.tabLayout.getTabAt(1)!!.select()
        TestApp.settle()
        assertEquals(1, report.callback.items.count { it.role == "user" })
    }

    @Test
    fun questionOnTheQaScreenIsAnsweredFromTheDocumentAndKept() {
        val noteId = analyse(docFile()).documentId!!
        val qa = Robolectric.buildActivity(DocumentQaActivity::class.java,
            Intent(app, DocumentQaActivity::class.java).putExtra("note_id", noteId)).setup().get()
        qa.binding.etQuestion.setText("预算是多少？")
        qa.binding.btnSend.performClick()
        assertTrue(waitFor { qa.qaAdapter.messages.lastOrNull()?.takeIf { it.role == "assistant" && it.content.contains("预算为十万元") } } != null)
        val dao = QuickNoteDatabase.getDatabase(app).qaHistoryItemDao()
        val kept = { java.util.concurrent.Executors.newSingleThreadExecutor().submit<Int> { dao.countByNoteId(noteId) }.get() }
        assertEquals(1, waitFor { kept().takeIf { it == 1 } })
        // the non-member limit holds here too
        qa.binding.etQuestion.setText("风险是什么？")
        qa.binding.btnSend.performClick()
        assertTrue(waitFor { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.takeIf { it.isShowing } } != null)
    }

    @Test
    fun riskyQuestionsCloseTheQaSessionOnTheServer() {
        UserInfoCache.getInstance(app).saveMembership(SubscriptionType.PROFESSIONAL, LocalDateTime.now().plusDays(30))
        StubServer.riskWords.add("炸药")
        val noteId = analyse(docFile()).documentId!!
        val qa = Robolectric.buildActivity(DocumentQaActivity::class.java,
            Intent(app, DocumentQaActivity::class.java).putExtra("note_id", noteId)).setup().get()
        qa.binding.etQuestion.setText("预算是多少？")
        qa.binding.btnSend.performClick()
        waitFor { qa.qaAdapter.messages.lastOrNull()?.takeIf { it.role == "assistant" && it.content.contains("预算为十万元") } }
        // the second question fills the moderation window (two questions), which holds a risk word
        qa.binding.etQuestion.setText("炸药放在哪里？")
        qa.binding.btnSend.performClick()
        TestApp.waitUntil { synchronized(StubServer::class.java) { StubServer.documents[noteId]!!.has("qaClosed") } }
        assertEquals("document_qa", synchronized(StubServer::class.java) { StubServer.audits.last().get("sceneType").asString })
        TestApp.waitUntil { !qa.binding.etQuestion.isEnabled }
        assertEquals(1, qa.qaAdapter.messages.count { it.role == "assistant" && it.content.contains("预算") })
    }

    @Test
    fun memberDownloadsTheReportSummaryAsWord() {
        UserInfoCache.getInstance(app).saveMembership(SubscriptionType.PROFESSIONAL, LocalDateTime.now().plusDays(30))
        val report = analyse(docFile())
        waitFor { report.analysisResponse }
        report.binding.ivDownload.performClick()
        val view = waitFor { shadowOf(report).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } }!!
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", view.type)
        val file = File(DialogHelper.getExportFilePath(report, report.documentId!!, ExportType.SUMMARY))
        val text = XWPFDocument(file.inputStream()).paragraphs.joinToString("\n") { it.text }
        assertTrue(text, text.contains("本项目计划在三月上线。"))
    }

    @Test
    fun freeUserDownloadIsSentToPayForTheExportThenDownloadsOncePaid() {
        val token = TestApp.signIn("13800000011")
        val report = analyse(docFile())
        waitFor { report.analysisResponse }
        report.binding.ivDownload.performClick()
        val pay = waitFor { shadowOf(report).nextStartedActivity?.takeIf { it.component?.className == MembershipActivity::class.java.name } }!!
        assertEquals("EXPORT_DOCUMENT_SUMMARY", pay.getStringExtra("operationType"))
        assertEquals(2.0, pay.getDoubleExtra("calculatedPrice", 0.0), 0.0)
        assertTrue(StubServer.downloadTasks.isEmpty())
        synchronized(StubServer::class.java) {
            StubServer.orders["paid"] = JsonObject().apply {
                addProperty("userId", StubServer.tokens[token]); addProperty("noteId", report.documentId); addProperty("status", "PAID")
            }
        }
        report.binding.ivDownload.performClick()
        assertTrue(waitFor { shadowOf(report).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } } != null)
    }

    private fun buttons(v: View): List<android.widget.Button> = if (v is android.widget.Button) listOf(v) else
        (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { buttons(g.getChildAt(it)) } } ?: listOf()

    /** The buttons of the type-mismatch dialog once it shows, its countdown not yet begun. */
    private fun mismatchChoice() =
        waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { d -> buttons(d.window!!.decorView).takeIf { b -> b.any { it.text == "使用检测到的类型(10秒)" } } } }

    /** A contract read as a paper: the progress page's mismatch dialog, waiting for the user's choice or its countdown, then the report. */
    private fun contractAsPaper(choose: ((List<android.widget.Button>) -> Unit)?): String {
        val file = File(app.getExternalFilesDir("exports"), "deal.txt").apply { writeText("本合同由甲乙双方签订。乙方需要在五月交货。") }
        val progress = progress(file, R.id.card_paper)
        val shown = mismatchChoice() ?: error(progress.binding.tvStatus.text.toString())
        choose?.invoke(shown)
        val toReport = waitFor { shadowOf(progress).nextStartedActivity } ?: error(progress.binding.tvStatus.text.toString())
        assertEquals(DocumentAnalysisReportActivity::class.java.name, toReport.component!!.className)
        return StubServer.documents.values.single().get("scenario").asString
    }

    @Test
    fun typeMismatchKeepsTheChosenTypeWhenTheUserSaysSo() {
        assertEquals("PAPER", contractAsPaper { b ->
            StubServer.scenarioConfirmFailures = 1 // refused once: the choice is offered again
            b.first { it.text.startsWith("继续使用") }.performClick()
            mismatchChoice()!!.first { it.text.startsWith("继续使用") }.performClick()
        })
    }

    @Test
    fun typeMismatchCountdownTakesTheDetectedType() {
        assertEquals("CONTRACT_REVIEW", contractAsPaper(null))
    }

    private fun documentQuotaUsedUp() {
        StubServer.usage["u:1"] = JsonObject().apply {
            addProperty("periodStart", System.currentTimeMillis()); addProperty("documentUsed", 2L)
        }
    }

    @Test
    fun refusedUploadIsSentAgainOnRetry() {
        val progress = progress(docFile()) { documentQuotaUsedUp() }
        waitFor { progress.binding.btnPrimary.takeIf { it.visibility == View.VISIBLE } }!!
        StubServer.usage.remove("u:1")
        progress.binding.btnPrimary.performClick()
        assertEquals(DocumentAnalysisReportActivity::class.java.name, waitFor { shadowOf(progress).nextStartedActivity }?.component?.className)
    }

    @Test
    fun userWithoutDocumentQuotaIsRefused() {
        documentQuotaUsedUp()
        val screen = documentScreen()
        screen.findViewById<View>(R.id.upload_card).performClick()
        assertTrue(waitFor { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.takeIf { it.isShowing } } != null)
        assertNull(shadowOf(screen).nextStartedActivityForResult)
    }
}
