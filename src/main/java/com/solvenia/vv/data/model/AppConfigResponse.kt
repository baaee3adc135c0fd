package com.solvenia.vv.data.model

/**
 * The app's remote config, as POST v2/app/config returns it (AES-encrypted JSON, decrypted by
 * ConfigDecryptor). Every part may be missing from a reply.
 */
data class AppConfigResponse(
    val azureSpeech: AzureSpeechConfig = AzureSpeechConfig(),
    val payPerUsePrice: PayPerUsePriceConfig? = null,
    val membershipPrice: MembershipPriceConfig? = null,
    val membershipQuota: MembershipQuotaConfig? = null,
    val userQuota: UserQuotaConfig? = null,
    val urls: UrlConfig? = null,
    val wechat: WechatConfig? = null,
    val features: FeatureConfig? = null,
    val limits: LimitsConfig? = null,
    val oss: OssConfig? = null,
    val adDisabledChannels: String? = null,
    val yidun: YidunConfig? = null,
    val contentSecurity: ContentSecurityConfig? = null,
    val aliyunContentSecurity: AliyunContentSecurityConfig? = null
)

/** Aliyun content security (text moderation): where to call and the key to sign with. */
data class AliyunContentSecurityConfig(
    val accessKeyId: String? = null,
    val accessKeySecret: String? = null,
    val endpoint: String? = null
)

data class AzureSpeechConfig(
    val subscriptionKey: String = "",
    val region: String = "",
    val language: String = "zh-CN",
    val endpoint: String? = null
)

data class UrlConfig(
    val privacyPolicy: String? = null,
    val userAgreement: String? = null,
    val paymentCustomUrl: String? = null,
    val paymentAgreement: String? = null,
    val personalInfoList: String? = null,
    val onlineService: String? = null,
    val shareTitle: String? = null,
    val shareContent: String? = null,
    val shareUrl: String? = null
)

data class WechatConfig(val appId: String = "")

data class FeatureConfig(
    val oneClickLoginAutoAgree: Boolean = false,
    val oneClickLoginWechatVisible: Boolean = true,
    val documentAnalysisEnabled: Boolean = true,
    val payPerUseExitReminder: Boolean = true
)

data class MembershipQuotaConfig(
    val professionalVoiceRecording: Int? = null,
    val professionalVoiceFileRecording: Int? = null,
    val professionalDocumentAnalysis: Int? = null,
    val professionalTextToSpeech: Int? = null,
    val flagshipVoiceRecording: Int? = null,
    val flagshipVoiceFileRecording: Int? = null,
    val flagshipDocumentAnalysis: Int? = null,
    val flagshipTextToSpeech: Int? = null,
    // Ids of the quota items, sent as mq_id in the payment URL
    val professionalVoiceRecordingId: Long? = null,
    val professionalVoiceFileRecordingId: Long? = null,
    val professionalDocumentAnalysisId: Long? = null,
    val professionalTextToSpeechId: Long? = null,
    val flagshipVoiceRecordingId: Long? = null,
    val flagshipVoiceFileRecordingId: Long? = null,
    val flagshipDocumentAnalysisId: Long? = null,
    val flagshipTextToSpeechId: Long? = null
)

// Membership plan prices in yuan; the discounts are fractions off, used where a bundle price is missing
data class MembershipPriceConfig(
    val professionalMonthly: Double? = null,
    val professionalHalfYear: Double? = null,
    val professionalYearly: Double? = null,
    val flagshipMonthly: Double? = null,
    val flagshipHalfYear: Double? = null,
    val flagshipYearly: Double? = null,
    val halfYearDiscount: Double = 0.4,
    val yearlyDiscount: Double = 0.3,
    val professionalMonthlyId: Long? = null,
    val professionalHalfYearId: Long? = null,
    val professionalYearlyId: Long? = null,
    val flagshipMonthlyId: Long? = null,
    val flagshipHalfYearId: Long? = null,
    val flagshipYearlyId: Long? = null
)

// The quota of a user without membership; minutes for voice, counts for documents, characters for speech
data class UserQuotaConfig(
    val voiceMinutesTotal: Int = 0,
    val voiceMinutesUsed: Int = 0,
    val documentCountTotal: Int = 0,
    val documentCountUsed: Int = 0,
    val voiceFileMinutesTotal: Int? = null,
    val voiceFileMinutesUsed: Int? = null,
    val textToSpeechTotal: Int = 0,
    val textToSpeechUsed: Int = 0
)
