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
            // forceRefresh requests a fresh remote fetch each time this runs.
            val result = fragment.configManager.fetchRemote(forceRefresh = true)
            if (result.isSuccess) {
                val config = result.getOrThrow()
                // 价格
                config.membershipPrice?.let {
                    // Missing monthly prices become 0.0; the other prices and ids are copied as
                    // returned.
                    fragment.priceProfessionalMonthly = it.professionalMonthly?.toDouble() ?: 0.0
                    fragment.priceProfessionalHalfYear = it.professionalHalfYear
                    fragment.priceProfessionalYearly = it.professionalYearly
                    fragment.priceFlagshipMonthly = it.flagshipMonthly?.toDouble() ?: 0.0
                    fragment.priceFlagshipHalfYear = it.flagshipHalfYear
                    fragment.priceFlagshipYearly = it.flagshipYearly
                    fragment.halfYearDiscount = it.halfYearDiscount
                    fragment.yearlyDiscount = it.yearlyDiscount
                    fragment.professionalMonthlyId = it.professionalMonthlyId
                    fragment.professionalHalfYearId = it.professionalHalfYearId
                    fragment.professionalYearlyId = it.professionalYearlyId
                    fragment.flagshipMonthlyId = it.flagshipMonthlyId
                    fragment.flagshipHalfYearId = it.flagshipHalfYearId
                    fragment.flagshipYearlyId = it.flagshipYearlyId
                    // Runs after every price and id is set, so the views see one complete set.
                    fragment.refreshPrices()
                }

                // 会员配额（API 未返回时从配置管理器读取）
                val finalMembershipQuota = config.membershipQuota
                    ?: fragment.configManager.getMembershipQuota()
                // The API quota wins over the stored one; if both are null, the quota is left as
                // is, but the views still refresh.
                finalMembershipQuota?.let { fragment.applyMembershipQuota(it) }
                config.userQuota?.let { fragment.applyUserQuota(it) }
                fragment.updateQuotaViews()
                fragment.refreshPaymentState()

                // 标记完成
                markLoaded()
            } else {
                handleLoadFailure()
            }
        } catch (e: Exception) {
            handleLoadFailure()
        }
    }

    /**
     * Both a failed result and an exception end here.
     */
    private fun handleLoadFailure() {
        fragment.showLoadError()
        // Loading is marked done even on failure, so the spinner hides and the price-loading check
        // on purchase clicks no longer blocks.
        markLoaded()
        fragment.configManager.getMembershipQuota()
    }

    private fun markLoaded() {
        fragment.binding!!.loadingIndicator.visibility = View.GONE
        fragment.binding!!.priceContainer.alpha = 1f
        fragment.priceLoaded = true
        fragment.onPriceLoaded()
    }
}
