/*
 * Decides what MainActivity shows first: onboarding, a splash ad, or the main UI. run() checks the
 * onboarding preference, then a three-part ad condition. When an ad is due, it swaps in a loading
 * view and waits on AdManager's initialized and started state. Every path that continues ends by
 * calling onAdDismiss or initializeUi, either directly or through AdManager.
 */
package app.tasks

import com.solvenia.vv.ui.MainActivity

import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * 启动流程编排: 检查引导 -> 开屏广告 -> 初始化主界面。
 *
 * <p>启动序列:</p>
 * <ol>
 *   <li>检查首次引导 - 如果需要则跳转到 OnboardingActivity</li>
 *   <li>开屏广告 - 展示加载容器并通过 AdManager 展示开屏广告</li>
 *   <li>开屏广告结束 - 回调中初始化主界面</li>
 *   <li>广告未初始化 - 直接执行回调</li>
 *   <li>无需展示广告 - 直接初始化主界面</li>
 * </ol>
 *
 * <p>广告尚未启动时等待启动完成，最多等待 5 秒。</p>
 *
 * @see com.solvenia.vv.service.AdManager
 * @see com.solvenia.vv.ui.OnboardingActivity
 */
class StartupFlow(
    private val activity: MainActivity,
    private val savedInstanceState: Bundle?
) {
    /**
     * 执行启动流程。
     */
    fun run() {
        // 已创建则不再执行
        if (activity.created) return

        // The onboarding flag defaults to false when it is absent. A first launch therefore always
        // opens OnboardingActivity and finishes this activity before any UI is built.
        val onboardingPrefs = activity.getSharedPreferences("onboarding_prefs", Context.MODE_PRIVATE)
        if (!onboardingPrefs.getBoolean("shown", false)) {
            activity.startActivity(Intent(activity, com.solvenia.vv.ui.OnboardingActivity::class.java))
            activity.finish()
            return
        }

        // An ad is considered only on a fresh launch, where savedInstanceState is null. The user
        // must also not be a pro subscriber, and isChannelAllowed must return false.
        val shouldShowAd = savedInstanceState == null
            && !com.solvenia.vv.service.AdManager.isProSubscriber(activity)
            && !com.solvenia.vv.service.AdManager.isChannelAllowed(activity, activity.connectivityHub)

        if (shouldShowAd) {
            val adContainer = android.widget.FrameLayout(activity)
            adContainer.layoutParams = android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT)
            adContainer.setBackgroundColor(android.graphics.Color.WHITE)
            val contentLayout = android.widget.LinearLayout(activity)
            contentLayout.orientation = android.widget.LinearLayout.VERTICAL
            contentLayout.gravity = android.view.Gravity.CENTER
            contentLayout.layoutParams = android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER)
            val progressBar = android.widget.ProgressBar(activity)
            // The progress bar size is 48dp converted to pixels. At density 2.0 this gives 96px,
            // and the same value is used for the height.
            val size = (48 * activity.resources.displayMetrics.density).toInt()
            progressBar.layoutParams = android.widget.LinearLayout.LayoutParams(size, (48 * activity.resources.displayMetrics.density).toInt()).apply {
                gravity = android.view.Gravity.CENTER_HORIZONTAL
            }
            val textView = android.widget.TextView(activity)
            textView.text = "正在启动"
            textView.setTextColor(android.graphics.Color.parseColor("#999999"))
            textView.textSize = 14f
            textView.gravity = android.view.Gravity.CENTER
            textView.layoutParams = android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                // The 12dp gap below the spinner becomes 36px at density 3.0.
                topMargin = (12 * activity.resources.displayMetrics.density).toInt()
                gravity = android.view.Gravity.CENTER_HORIZONTAL
            }
            contentLayout.addView(progressBar)
            contentLayout.addView(textView)
            adContainer.addView(contentLayout)
            // The loading view replaces the activity's content until initializeUi builds the real
            // screen.
            activity.setContentView(adContainer)

            // This is passed to loadSplashAd as the non-dismiss callback and does nothing.
            val splashAdCallback: () -> Unit = {}
            // This is the single continuation for every ad outcome: dismissal, timeout, failed
            // start, or an uninitialized AdManager.
            val onAdDismiss: () -> Unit = {
                activity.initializeUi(savedInstanceState)
            }

            // 广告未初始化：直接执行关闭回调
            if (!com.solvenia.vv.service.AdManager.isInitialized) {
                onAdDismiss()
                return
            }
            if (!com.solvenia.vv.service.AdManager.isStarted) {
                // The timeout and onStartCallback share this flag. Whichever sets it first
                // proceeds, and the other returns without acting, so this pair never calls
                // onAdDismiss twice.
                var completed = false
                // 5 秒内未完成则直接执行关闭回调
                val timeoutRunnable = Runnable {
                    if (!completed) {
                        completed = true
                        onAdDismiss()
                    }
                }
                // If AdManager has not reported a start within 5000 ms, the main UI is shown
                // without an ad.
                com.solvenia.vv.service.AdManager.mainHandler.postDelayed(timeoutRunnable, 5000L)
                val onStartCallback: (Boolean) -> Unit = startCb@{ success ->
                    if (completed) return@startCb
                    completed = true
                    // Once start has been reported, the pending timeout is cancelled so it cannot
                    // fire later.
                    com.solvenia.vv.service.AdManager.mainHandler.removeCallbacks(timeoutRunnable)
                    if (success) {
                        com.solvenia.vv.service.AdManager.loadSplashAd(activity, adContainer, splashAdCallback, onAdDismiss)
                    } else {
                        onAdDismiss()
                    }
                }
                // isStarted may have become true since the check above, so the callback runs at
                // once instead of waiting in the queue.
                if (com.solvenia.vv.service.AdManager.isStarted) {
                    onStartCallback(true)
                } else {
                    val pendingList = com.solvenia.vv.service.AdManager.pendingCallbacks
                    // isStarted is checked again while holding the list's lock. The callback is
                    // queued only if AdManager still has not started, which covers a start that
                    // lands between the two checks.
                    synchronized(pendingList) {
                        if (com.solvenia.vv.service.AdManager.isStarted) {
                            onStartCallback(true)
                        } else {
                            pendingList.add(onStartCallback)
                        }
                    }
                }
            } else {
                // AdManager has already started, so the splash ad loads at once with no timeout.
                com.solvenia.vv.service.AdManager.loadSplashAd(activity, adContainer, splashAdCallback, onAdDismiss)
            }
        } else {
            // No ad is needed, so the main UI is built straight away in the activity's current
            // content.
            activity.initializeUi(savedInstanceState)
        }
    }
}
