package com.solvenia.vv.service

import android.content.Context
import app.config.ConfigManager
import com.netease.nis.quicklogin.QuickLogin

/**
 * 一键登录服务：用远程配置里的易盾业务ID初始化 QuickLogin；没有业务ID时 quickLogin 为空，调用方改走验证码登录。
 */
class PhoneAuthService(private val context: Context, private val configManager: ConfigManager) {
    var quickLogin: QuickLogin? = null
    var phoneNumber: String? = null
    val businessId: String? get() = configManager.getCurrentConfig()?.yidun?.businessId

    fun initQuickLogin() {
        val id = businessId ?: return
        quickLogin = QuickLogin.getInstance().also { it.init(context, id) }
    }
}
