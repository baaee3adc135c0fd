package com.solvenia.vv.data.repository.impl

import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.model.SubscriptionType
import com.solvenia.vv.data.model.User
import com.solvenia.vv.data.remote.dto.LogoutRequest
import com.solvenia.vv.data.repository.DocumentQuota
import com.solvenia.vv.data.repository.QuotaInfo
import com.solvenia.vv.data.repository.TextToSpeechQuota
import com.solvenia.vv.data.repository.UserRepository
import com.solvenia.vv.data.repository.VoiceQuota
import com.solvenia.vv.data.repository.toQuotaInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 用户仓储实现：用户信息与配额来自服务端，当前用户保存在内存中供观察
 */
class UserRepositoryImpl : UserRepository, KoinComponent {

    private val apiService: QuickNoteApiService by inject()

    private val currentUser = MutableStateFlow<User?>(null)

    override suspend fun getCurrentUser(): Result<User> = try {
        val body = apiService.getCurrentUserInfo().body()
        val dto = body?.data
        if (body != null && body.isSuccess() && dto != null) {
            val type = SubscriptionType.values().firstOrNull { it.name == dto.memberType } ?: SubscriptionType.FREE
            val user = User(dto.id.toString(), dto.phoneNumber ?: "", dto.nickname, dto.avatarUrl, type, dto.memberExpireTime)
            currentUser.value = user
            Result.success(user)
        } else {
            Result.failure(Exception(body?.message ?: "获取用户信息失败"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    override fun observeCurrentUser(): Flow<User?> = currentUser

    override suspend fun getQuotaInfo(): Result<QuotaInfo> = try {
        val body = apiService.getQuotaInfo().body()
        val q = body?.data
        if (body != null && body.isSuccess() && q != null) {
            Result.success(q.toQuotaInfo())
        } else {
            Result.failure(Exception(body?.message ?: "获取配额失败"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    override suspend fun updateUserInfo(user: User): Result<User> = try {
        val response = apiService.updateUserInfo(user)
        val updated = response.body()
        if (response.isSuccessful && updated != null) {
            currentUser.value = updated
            Result.success(updated)
        } else {
            Result.failure(Exception("更新用户信息失败: ${response.code()}"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    override suspend fun logout(): Result<Unit> = try {
        apiService.logout(LogoutRequest(null, null))
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    } finally {
        currentUser.value = null
    }
}
