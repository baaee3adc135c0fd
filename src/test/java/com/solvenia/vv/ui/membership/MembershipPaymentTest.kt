package com.solvenia.vv.ui.membership

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.config.ConfigManager
import app.payment.PaymentJsBridge
import app.tasks.MainActionLambda
import app.voice.AuthTokenStore
import app.voice.UserInfoCache
import com.netease.nis.quicklogin.QuickLogin
import com.solvenia.vv.R
import com.solvenia.vv.TestApp
import com.solvenia.vv.ui.MainActivity
import com.solvenia.vv.ui.auth.LoginActivity
import com.solvenia.vv.ui.payment.PaymentActivity
import com.solvenia.vv.ui.web.WebViewActivity
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.net.URL

/** Membership plans from the remote config, and the cashier's order check against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MembershipPaymentTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun setUp() {
        TestApp.start()
        TestApp.pastConsent()
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        runBlocking { KoinJavaComponent.get<ConfigManager>(ConfigManager::class.java).fetchRemote(true) }
    }

    @After
    fun tearDown() {
        TestApp.stop()
    }

    private fun waitFor(cond: () -> Boolean) = TestApp.waitUntil(cond)

    private fun texts(v: View): List<TextView> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull(v as? TextView)

    /** The home screen's membership action opens the membership screen. */
    private fun openMembership(): MembershipActivity {
        MainActionLambda(main.get(), 0)()
        val intent = shadowOf(main.get()).nextStartedActivity
        assertEquals(MembershipActivity::class.java.name, intent.component?.className)
        val activity = Robolectric.buildActivity(MembershipActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun membershipScreenShowsTheConfiguredPlans() {
        val page = texts(openMembership().findViewById(android.R.id.content)).map { it.text.toString() }
        assertTrue(page.toString(), "¥9.90" in page && "¥19.90" in page)
    }

    /** The plan tabs show one plan's purchase section at a time; its agreement link opens the payment agreement. */
    @Test
    fun planTabsSwitchThePurchaseSectionAndTheAgreementOpens() {
        val membership = openMembership()
        val plans = membership.supportFragmentManager.fragments.filterIsInstance<MembershipSubscriptionFragment>().single().binding
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(plans.k.visibility, plans.j.visibility))
        plans.tabMembershipType.getTabAt(1)!!.select()
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(plans.k.visibility, plans.j.visibility))
        plans.tvPaymentAgreementFlagship.performClick()
        val agreement = shadowOf(membership).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, agreement.component?.className)
        assertEquals("支付协议", agreement.getStringExtra("title"))
    }

    @Test
    fun orderStaysUnpaidUntilMarkedPaidThenTheCheckMakesAMember() {
        QuickLogin.simNumber = "13700003333"
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_continue).performClick()
        waitFor { KoinJavaComponent.get<AuthTokenStore>(AuthTokenStore::class.java).isLoggedIn() }

        generateSequence { shadowOf(main.get()).nextStartedActivity }.count()
        val membership = openMembership()
        texts(membership.findViewById(android.R.id.content)).first { it.text == "立即开通" }.performClick()
        // the prompt's 《会员支付协议》 opens the agreement
        val prompt = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content)
        (prompt.text as android.text.Spanned).getSpans(0, prompt.text.length, android.text.style.ClickableSpan::class.java).single().onClick(prompt)
        assertEquals("支付协议", shadowOf(membership).nextStartedActivity?.getStringExtra("title"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_continue).performClick()
        var next: android.content.Intent? = null
        waitFor { next = next ?: generateSequence { shadowOf(membership).nextStartedActivity }.firstOrNull { it.component?.className == PaymentActivity::class.java.name }; next != null }
        assertTrue(next!!.getStringExtra("paymentUrl")!!.contains("&mp_id=1&")) // the plan chosen: professional, monthly
        val pay = Robolectric.buildActivity(PaymentActivity::class.java, next).setup().get()

        // The WebView loads the cashier, which makes the order; its button asks the app to check it.
        URL(next!!.getStringExtra("paymentUrl")).readText()
        val orderNo = StubServer.orders.keys.single()
        val bridge = PaymentJsBridge(pay)
        bridge.showPaymentConfirmDialog(orderNo)
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_paid).performClick()
        waitFor { ShadowToast.showedToast("未检测到支付") }
        assertEquals("FREE", UserInfoCache.getInstance(app).loadUser()?.subscriptionType?.name ?: "FREE")
        assertTrue(!pay.isFinishing)

        StubServer.markPaid(orderNo)
        bridge.showPaymentConfirmDialog(orderNo)
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_paid).performClick()
        waitFor { pay.isFinishing }
        assertEquals("PROFESSIONAL", UserInfoCache.getInstance(app).loadUser()?.subscriptionType?.name)

        // a member buying again is asked first; backing out of that gives the buy buttons back
        val again = openMembership()
        texts(again.findViewById(android.R.id.content)).first { it.text == "立即开通" }.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_continue)?.performClick()
        waitFor { ShadowDialog.getShownDialogs().any { it.isShowing && texts(it.window!!.decorView).any { t -> t.text.startsWith("您当前已是") } } }
        ShadowDialog.getShownDialogs().last { it.isShowing }.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        val plans = again.supportFragmentManager.fragments.filterIsInstance<MembershipSubscriptionFragment>().single().binding
        assertTrue(plans.btnBuyProfessional.isEnabled)
    }

    @Test
    fun payPerUseOrderCarriesTheChosenUnits() {
        QuickLogin.simNumber = "13700005555"
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_continue).performClick()
        waitFor { KoinJavaComponent.get<AuthTokenStore>(AuthTokenStore::class.java).getUserId() != null } // the cashier's link names the user
        TestApp.settle() // the login's background work (its config fetch) ends before the purchase reads the cashier's URL
        val membership = openMembership()
        ((membership.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1) as com.google.android.material.tabs.TabLayout).getTabAt(1)!!.select()
        waitFor { membership.findViewById<View>(R.id.btn_pay_per_use_buy)?.isEnabled == true }
        membership.findViewById<View>(R.id.btn_voice_plus).performClick()
        membership.findViewById<View>(R.id.btn_pay_per_use_buy).performClick()
        var next: android.content.Intent? = null
        waitFor { next = next ?: generateSequence { shadowOf(membership).nextStartedActivity }.firstOrNull { it.component?.className == PaymentActivity::class.java.name }; next != null }
        val url = next!!.getStringExtra("paymentUrl")!!
        assertTrue(url, url.contains("&VR=30&ppu_id=11&"))
    }

    @Test
    fun singleNotePaymentStaysUnpaidUntilMarkedPaid() {
        QuickLogin.simNumber = "13700004444"
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_continue).performClick()
        waitFor { KoinJavaComponent.get<AuthTokenStore>(AuthTokenStore::class.java).isLoggedIn() }
        val noteId = StubServer.addNote(StubServer.tokens.keys.single(), "周会", "REALTIME").get("id").asString

        // A note's export asks for one payment: the reminder's continue button starts it
        val c = Robolectric.buildActivity(MembershipActivity::class.java, android.content.Intent(app, MembershipActivity::class.java).putExtra("noteId", noteId).putExtra("calculatedPrice", 3.0)).setup()
        val m = c.get()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_single_payment_price) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_continue).performClick()
        var next: android.content.Intent? = null
        waitFor { next = next ?: generateSequence { shadowOf(m).nextStartedActivity }.firstOrNull { it.component?.className == PaymentActivity::class.java.name }; next != null }
        URL(next!!.getStringExtra("paymentUrl")).readText()
        val orderNo = StubServer.orders.keys.single()

        c.pause().resume()
        repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        m.onBackPressed()
        assertTrue(!m.isFinishing)

        StubServer.markPaid(orderNo)
        c.pause().resume()
        waitFor { m.onBackPressed(); m.isFinishing }
        assertEquals("FREE", StubServer.users.values.single().get("memberType").asString)
    }
}
