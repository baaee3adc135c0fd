package com.solvenia.vv.ui.personal

import android.content.Intent
import android.os.Bundle
import app.personal.PersonalCenterCallback
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.config.ConfigManager
import app.personal.AvatarUploadTask
import app.personal.OpenPersonalLinkAction
import app.personal.PersonalCenterClickListener
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import app.personal.refreshQuota
import app.viewmodel.tasks.UserInfoLoader
import app.voice.AuthTokenStore
import app.voice.AvatarManager
import app.voice.QuotaManager
import app.voice.UserInfoCache
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.api.QuotaInfoResponse
import com.solvenia.vv.data.model.User
import com.solvenia.vv.data.repository.QuotaInfo
import com.solvenia.vv.databinding.FragmentPersonalCenterBinding
import com.solvenia.vv.service.EventReportService
import com.solvenia.vv.ui.auth.LoginActivity
import com.solvenia.vv.ui.viewmodel.PersonalCenterViewModel
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * 我的：资料、头像、配额卡片与设置入口。Its actions stand in app/personal.
 */
class PersonalCenterFragment : Fragment() {
    var binding: FragmentPersonalCenterBinding? = null
    val viewModel: PersonalCenterViewModel by activityViewModels()
    val sessionService: EventReportService by inject()
    val authRepository: AuthTokenStore by inject()
    val userRepository by lazy { UserInfoCache.getInstance(requireContext()) }
    val quotaRepository = inject<QuickNoteApiService>()
    val settingsStore: ConfigManager by inject()
    val quotaManager: QuotaManager by inject()
    // True while an avatar upload runs
    var quotaLoaded = false
    val pickAvatar = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) lifecycleScope.launch { AvatarUploadTask(this@PersonalCenterFragment, requireContext(), uri)() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPersonalCenterBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.profile.observe(viewLifecycleOwner, PersonalCenterCallback(this, 0))
        viewModel.isVerified.observe(viewLifecycleOwner, PersonalCenterCallback(this, 1))
        viewModel.message.observe(viewLifecycleOwner, PersonalCenterCallback(this, 2))
        val b = binding!!
        b.tvNickname.setOnClickListener { if (!authRepository.isLoggedIn()) PersonalCenterClickListener(this, 0).onClick(it) }
        b.ivAvatar.setOnClickListener { if (authRepository.isLoggedIn() && !quotaLoaded) pickAvatar.launch("image/*") }
        // Rows in the order of PersonalCenterClickListener's actions 1 to 14
        listOf("配额明细", "数据同步", "关于我们", "注销账号", "退出登录", "升级会员", "意见反馈", "举报", "在线客服", "用户协议", "隐私设置", "分享应用", "个人信息收集清单", "文件夹管理").forEachIndexed { i, t ->
            b.menuContainer.addView(TextView(requireContext()).apply { text = t; setPadding(16, 32, 16, 32); setOnClickListener(PersonalCenterClickListener(this@PersonalCenterFragment, i + 1)) })
        }
        if (authRepository.isLoggedIn()) {
            userRepository.loadUser()?.let { showUser(it) }
            viewLifecycleOwner.lifecycleScope.launch { UserInfoLoader(viewModel).load() }
        } else {
            showLoggedOutState()
        }
    }

    /** The quota is read again each time the tab shows, so a purchase made meanwhile is seen. */
    override fun onResume() {
        super.onResume()
        viewLifecycleOwner.lifecycleScope.launch { refreshQuota(true) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    fun showUser(user: User) {
        val b = binding ?: return
        b.tvNickname.text = user.nickname ?: user.phone
        AvatarManager.loadAvatar(requireContext(), user.avatarUrl, b.ivAvatar, true)
    }

    fun showLoggedOutState() {
        val b = binding ?: return
        b.tvNickname.text = "登录 / 注册"
        AvatarManager.loadAvatar(requireContext(), null, b.ivAvatar, false)
    }

    fun navigateToLogin() {
        startActivity(Intent(requireContext(), LoginActivity::class.java))
    }

    fun showQuota(info: Any?) {
        val b = binding ?: return
        b.tvQuota.text = when (info) {
            is QuotaInfo -> "录音 ${info.voiceQuota.remaining / 60}/${info.voiceQuota.total / 60} 分钟 · 文档 ${info.documentQuota.remaining}/${info.documentQuota.total}"
            is QuotaInfoResponse -> "录音 ${(info.voiceTotal - info.voiceUsed) / 60}/${info.voiceTotal / 60} 分钟 · 文档 ${info.documentTotal - info.documentUsed}/${info.documentTotal}"
            else -> ""
        }
    }

    fun hideLoadingState() {
        val b = binding ?: return
        b.quotaProgress.visibility = View.GONE
        b.quotaContainer.alpha = 1f
    }

    fun loadQuota(e: Exception) {
        Log.w("PersonalCenterFragment", "配额刷新失败", e)
    }

    fun openLink(key: String, title: String) {
        viewLifecycleOwner.lifecycleScope.launch { OpenPersonalLinkAction(this@PersonalCenterFragment, key, title)() }
    }
}
