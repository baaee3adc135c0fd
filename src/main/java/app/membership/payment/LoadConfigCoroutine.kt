/*
 * Fetches the remote config with a forced refresh, copies its price and quota fields into the
 * subscription fragment, and then refreshes the labels, descriptions and purchase buttons. Both
 * success and failure end in markLoaded. markLoaded hides the comparison spinner, makes the
 * content opaque and sets fragment.loaded, which the purchase click handler checks before buying.
 */
package app.membership.payment

import android.view.View
import com.solvenia.vv.ui.membership.MembershipSubscriptionFragment
import kotlinx.coroutines.CoroutineScope

/**
 * 加载价格与会员配额配置
 */
class LoadConfigCoroutine(
    private val fragment: MembershipSubscriptionFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        try {
            // fetchRemote returns a Result, and a failed Result and any thrown Exception take the
            // same failure path.
            val result = fragment.configManager.fetchRemote(forceRefresh = true)
            if (result.isSuccess) {
                val config = result.getOrThrow()
                // 价格
                config.membershipPrice?.let {
                    fragment.professionalMonthly = it.professionalMonthly?.toDouble() ?: 0.0
                    fragment.professionalHalfYear = it.professionalHalfYear
                    fragment.professionalYearly = it.professionalYearly
                    fragment.flagshipMonthly = it.flagshipMonthly?.toDouble() ?: 0.0
                    fragment.flagshipHalfYear = it.flagshipHalfYear
                    fragment.flagshipYearly = it.flagshipYearly
                    fragment.halfYearDiscount = it.halfYearDiscount
                    fragment.yearlyDiscount = it.yearlyDiscount
                    fragment.professionalMonthlyId = it.professionalMonthlyId
                    fragment.professionalHalfYearId = it.professionalHalfYearId
                    fragment.professionalYearId = it.professionalYearlyId
                    fragment.flagshipMonthlyId = it.flagshipMonthlyId
                    fragment.flagshipHalfYearId = it.flagshipHalfYearId
                    fragment.flagshipYearId = it.flagshipYearlyId
                    // The price labels are refreshed only when the config carries a
                    // membershipPrice; otherwise the fragment keeps its current prices.
                    fragment.updatePriceLabels()
                }

                // 会员配额（API 未返回时从配置管理器读取）
                val finalMembershipQuota = config.membershipQuota
                    ?: fragment.configManager.getMembershipQuota()
                // If neither the response nor configManager yields a quota, applyQuotaConfig is
                // skipped, but the descriptions and buttons are still updated.
                finalMembershipQuota?.let { fragment.applyQuotaConfig(it) }
                config.userQuota?.let { fragment.applyUserQuota(it) }
                fragment.updateProfessionalDescription(); fragment.updateFlagshipDescription()
                fragment.updatePurchaseButtons()

                // 标记完成
                markLoaded()
            } else {
                handleLoadFailure()
            }
        } catch (e: Exception) {
            handleLoadFailure()
        }
    }

    private fun handleLoadFailure() {
        fragment.showLoadError()
        markLoaded()
        fragment.configManager.getMembershipQuota()
    }

    private fun markLoaded() {
        fragment.binding!!.pbFeatureComparisonLoading.visibility = View.GONE
        fragment.binding!!.llFeatureComparisonContent.alpha = 1f
        fragment.loaded = true
        fragment.updatePurchaseButtons()
    }
}
