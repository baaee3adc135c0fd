package com.solvenia.vv.data.remote.dto

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * DTO for creating a payment order
 * 
 * @param userId 用户ID
 * @param paymentMethod 支付方式
 * @param membershipPriceConfigId 会员价格配置ID（可选）
 * @param membershipQuotaConfigIds 会员配额 ID 序列（可选）
 * @param payPerUsePriceConfigIds 单次付价格配置 ID 序列（可选）
 * @param voiceRecordingCount 购买的语音记录数量（可选）
 * @param voiceFileRecordingCount 购买的录音转文字数量（可选）
 * @param documentAnalysisCount 购买的文档分析数量（可选）
 * @param textToSpeechCount 购买的文本转语音数量（可选）
 * @param productType 产品类型（可选）
 * @param amount 金额（可选）
 * @param extraData 额外数据（可选）
 */
data class CreatePaymentRequest(
    @SerializedName("userId")
    val userId: Long,
    
    @SerializedName("paymentMethod")
    val paymentMethod: String,
    
    @SerializedName("membershipPriceConfigId")
    val membershipPriceConfigId: Long? = null,
    
    @SerializedName("membershipQuotaConfigIds")
    val membershipQuotaConfigIds: String? = null,
    
    @SerializedName("payPerUsePriceConfigIds")
    val payPerUsePriceConfigIds: String? = null,
    
    @SerializedName("voiceRecordingCount")
    val voiceRecordingCount: Int? = null,
    
    @SerializedName("voiceFileRecordingCount")
    val voiceFileRecordingCount: Int? = null,
    
    @SerializedName("documentAnalysisCount")
    val documentAnalysisCount: Int? = null,
    
    @SerializedName("textToSpeechCount")
    val textToSpeechCount: Int? = null,
    
    @SerializedName("productType")
    val productType: String? = null,
    
    @SerializedName("amount")
    val amount: BigDecimal? = null,  // 金额
    
    @SerializedName("extraData")
    val extraData: String? = null  // 额外数据
)
