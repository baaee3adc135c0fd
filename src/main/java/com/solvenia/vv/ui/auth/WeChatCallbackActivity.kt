package com.solvenia.vv.ui.auth

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.solvenia.vv.ui.auth.viewmodel.LoginViewModel
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import app.config.ConfigManager
import app.login.WeChatCallbackObserver
import app.login.WeChatResponseHandler
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Receives WeChat callback intents, both at launch and through onNewIntent when the instance is
 * reused.
 */
class WeChatCallbackActivity : AppCompatActivity(), KoinComponent {

    private val configService by inject<ConfigManager>()

    lateinit var loginViewModel: LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        val action = intent.action
        // Calling toString on a null Uri yields the text "null" rather than throwing.
        val data = intent.data.toString()
        val scheme = intent.data?.scheme


        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)

        // 设置观察者
        loginViewModel.loggedIn.observe(this, Observer { WeChatCallbackObserver(this, 0).invoke(it) })
        loginViewModel.phoneNumber.observe(this, Observer { WeChatCallbackObserver(this, 1).invoke(it) })

        handleWeChatIntent(intent)
    }
    
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so later getIntent calls see this callback and not the one
        // that started the activity.
        setIntent(intent)
        
        handleWeChatIntent(intent)
    }
    
    fun handleWeChatIntent(intent: Intent) {
        try {
            val action = intent.action
            val data = intent.data.toString()
            val extras = intent.extras.toString()
            
            val wechatConfig = configService.getWechatConfig()
            // Keeps at most the first 10 characters. A shorter id is kept whole.
            val appIdSafe = wechatConfig.appId.take(10)

            // The third argument turns off signature checking.
            val wxApi = WXAPIFactory.createWXAPI(this, wechatConfig.appId, false)
            
            // With no WeChat app installed there is nothing to handle, so the activity closes.
            if (!wxApi.isWXAppInstalled) {
                Log.e("WeChatCallback", "微信未安装")
                Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show()
                finish()
                return
            }
            
            wxApi.handleIntent(intent, WeChatResponseHandler(this))

        } catch (e: Exception) {
            // Every failure path ends in finish(), so the activity never stays open after an
            // error.
            Log.e("WeChatCallback", "处理微信回调异常", e)
            Toast.makeText(this, "处理微信回调失败: ${e.message}", Toast.LENGTH_SHORT).show()
            finish()
        }
    }
}
