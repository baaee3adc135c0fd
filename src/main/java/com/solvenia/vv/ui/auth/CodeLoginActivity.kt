package com.solvenia.vv.ui.auth

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.auth.coroutine.LoginCoroutine
import app.auth.coroutine.sendCode
import app.login.CodeLoginObserver
import app.login.CountdownObserver
import com.solvenia.vv.databinding.DialogCodeLoginBinding
import com.solvenia.vv.ui.auth.viewmodel.LoginViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * 验证码登录页：手机号、获取验证码（60秒倒计时）、输入验证码、登录。
 */
class CodeLoginActivity : AppCompatActivity() {

    lateinit var binding: DialogCodeLoginBinding
    lateinit var viewModel: LoginViewModel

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
        binding.btnLogin.setOnClickListener { loginWithCode() }
    }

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
    }
}
