package com.solvenia.vv.data.repository

import com.solvenia.vv.data.model.User
import kotlinx.coroutines.flow.Flow

/**
 * 用户仓库接口
 */
interface UserRepository {
    /**
     * 获取当前用户信息
     */
    suspend fun getCurrentUser(): Result<User>
    
    /**
     * 监听当前用户信息变化
     */
    fun observeCurrentUser(): Flow<User?>
    
    /**
     * 获取配额信息
     */
    suspend fun getQuotaInfo(): Result<QuotaInfo>
    
    /**
     * 更新用户信息
     */
    suspend fun updateUserInfo(user: User): Result<User>
    
    /**
     * 退出登录
     */
    suspend fun logout(): Result<Unit>
}
