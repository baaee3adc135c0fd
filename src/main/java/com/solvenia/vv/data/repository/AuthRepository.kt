package com.solvenia.vv.data.repository

import com.solvenia.vv.data.api.YidunLoginRequest
import com.solvenia.vv.data.model.User
import com.solvenia.vv.data.remote.dto.LoginResponse

/**
 * 认证仓库接口
 */
interface AuthRepository {
    /**
     * 易盾授权登录
     * @param physicalDeviceId 物理设备ID
     * @param deviceInfo 设备信息
     * @return 登录结果
     */
    suspend fun loginWithYidun(
        accessToken: String,
        accessCode: String,
        phoneNumber: String,
        physicalDeviceId: String? = null,
        deviceInfo: YidunLoginRequest.DeviceInfoDTO? = null
    ): Result<LoginResponse>
    
    /**
     * 发送验证码
     * @param phone 手机号
     * @return 发送结果
     */
    suspend fun sendVerificationCode(phone: String): Result<String>
    
    /**
     * 验证码登录
     * @param phone 手机号
     * @param code 验证码
     * @param physicalDeviceId 物理设备ID
     * @param deviceInfo 设备信息
     * @return 登录结果
     */
    suspend fun loginWithCode(
        phone: String,
        code: String,
        physicalDeviceId: String? = null,
        deviceInfo: YidunLoginRequest.DeviceInfoDTO? = null
    ): Result<LoginResponse>
    
    /**
     * 微信登录
     * @param code 微信授权码
     * @param physicalDeviceId 物理设备ID
     * @param deviceInfo 设备信息
     * @return 登录结果
     */
    suspend fun loginWithWeChat(
        code: String,
        physicalDeviceId: String? = null,
        deviceInfo: YidunLoginRequest.DeviceInfoDTO? = null
    ): Result<LoginResponse>
    
    /**
     * 退出登录
     * @param voiceSeconds 语音秒数（可选）
     * @param documentCount 文档数（可选）
     */
    suspend fun logout(voiceSeconds: Int? = null, documentCount: Int? = null)
    
    /**
     * 获取当前用户
     */
    fun getCurrentUser(): User?
    
    /**
     * 检查是否已登录
     */
    fun isLoggedIn(): Boolean
}
