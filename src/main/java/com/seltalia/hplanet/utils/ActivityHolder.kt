/*
 * Keeps the live activities in the order they were last created or resumed, so the end of the list
 * is the one in front; a destroyed activity is taken out. init must run with the Application
 * before the list fills.
 */
package com.seltalia.hplanet.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.LinkedList

/**
 * The app's activity stack, kept by lifecycle callbacks registered on the Application.
 */
object ActivityHolder : Application.ActivityLifecycleCallbacks {
    private val stack = LinkedList<Activity>()

    @JvmStatic
    fun init(application: Application) {
        stack.clear()
        // Unregistering first means repeated init calls leave the callbacks registered once.
        application.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
    }

    /** The activity on top of the stack, or null when none is alive. */
    @JvmStatic
    fun getCurrentActivity(): Activity? = stack.lastOrNull()

    @JvmStatic
    fun getStack(): List<Activity> = stack.toList()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Removing before adding keeps one entry per activity and moves it to the end; e.g. when B
        // finishes, A is resumed and moved past B before B is destroyed.
        stack.remove(activity)
        stack.add(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        stack.remove(activity)
        stack.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        stack.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
