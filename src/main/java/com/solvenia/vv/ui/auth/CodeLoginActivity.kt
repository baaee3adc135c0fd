package com.solvenia.vv.ui.auth

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.auth.coroutine.LoginCoroutine
import app.auth.coroutine.sendCode
import app.login.CodeLoginObserver
import app.login.CountdownObserver
import app.login.LinkClickSpan
import app.tasks.ActionClickListener
import app.tasks.ClickHandler
import com.solvenia.vv.R
import com.solvenia.vv.databinding.DialogCodeLoginBinding
import com.solvenia.vv.service.EventReportService
import com.solvenia.vv.ui.auth.viewmodel.LoginViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * 验证码登录页：手机号、获取验证码（60秒倒计时）、输入验证码、登录。
 */
class CodeLoginActivity : AppCompatActivity() {

    lateinit var binding: DialogCodeLoginBinding
    lateinit var viewModel: LoginViewModel
    val eventReportService: Lazy<EventReportService> = inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogCodeLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)

        viewModel.loggedIn.observe(this) { CodeLoginObserver(this, 0).invoke(it == true) }
        viewModel.phoneNumber.observe(this) { CodeLoginObserver(this, 1).invoke(it ?: "") }
        viewModel.result.observe(this) { CodeLoginObserver(this, 2).invoke(it) }
        viewModel.loading.observe(this) { CodeLoginObserver(this, 3).invoke(it) }
        val lastSeconds = Ref.IntRef()
        viewModel.countdown.observe(this) { CountdownObserver(lastSeconds, this).invoke(it) }

        binding.btnGetCode.setOnClickListener {
            val phone = binding.etAccount.text.toString()
            if (isValidAccount(phone)) {
                lifecycleScope.launch { viewModel.sendCode(phone) }
            } else {
                Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
            }
        }
        // Phone, code, then the agreement (asked for in a dialog when its box isn't ticked), then the login
        binding.btnLogin.setOnClickListener(ActionClickListener(1, binding.etAccount, binding.etCode, this, binding.cbAgreement))
    }

    /** The agreement to accept before logging in: continue ticks the box, then runs [finalStep] or logs in (ClickHandler kind 4). */
    fun showAgreementDialog(finalStep: (() -> Unit)?) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_agreement_prompt, null)
        val dialog = android.app.AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        view.findViewById<TextView>(R.id.tv_title).text = "用户协议和隐私政策"
        val text = "请您阅读并同意《用户协议》和《隐私政策》后登录。"
        view.findViewById<TextView>(R.id.tv_content).apply {
            this.text = SpannableString(text).apply {
                for ((name, index) in listOf("《用户协议》" to 1, "《隐私政策》" to 2))
                    setSpan(LinkClickSpan(this@CodeLoginActivity, index), text.indexOf(name), text.indexOf(name) + name.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            movementMethod = LinkMovementMethod.getInstance()
        }
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
        view.findViewById<View>(R.id.btn_continue).setOnClickListener(ClickHandler(this, dialog, 4, finalStep))
        dialog.show()
    }

    fun login() = loginWithCode()

    fun loginWithCode() {
        val phone = binding.etAccount.text.toString()
        val code = binding.etCode.text.toString()
        if (!isValidAccount(phone) || code.isEmpty()) {
            Toast.makeText(this, "请输入手机号和验证码", Toast.LENGTH_SHORT).show()
            return
        }
        viewModel.viewModelScope.launch { LoginCoroutine(phone, viewModel, code).run() }
    }

    companion object {
        fun isValidAccount(account: String) = account.matches(Regex("1\\d{10}"))
        fun isValidPhone(phone: String) = isValidAccount(phone)
    }
}
