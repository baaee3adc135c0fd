/*
 * Implements Application.ActivityLifecycleCallbacks with all seven callbacks as expression bodies
 * returning Unit. Registering an instance with an Application receives every activity event from
 * creation to destruction without changing any behaviour.
 */
package app.bootstrap

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Activity 生命周期监听
 */
class ActivityLifecycleObserver : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
