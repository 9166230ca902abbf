/*
 * Keeps a process-wide record of open activities in one main stack plus two separate group stacks,
 * so callers can finish the current activity, every activity of one class, a whole group, or
 * everything. Each stack is created lazily on its first add. Adding to a group does not add to the
 * main stack, so an activity is usually registered with both addActivity and a group method.
 * Finishing a group also removes its members from the main stack, and finishing a single activity
 * removes it from all three stacks.
 */
package com.fennebex.airline.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.util.Log
import java.util.Stack

object AppManager {
    /**
     * Main stack: the last element is treated as the current activity. It stays null until the
     * first addActivity call.
     */
    private var activityStack: Stack<Activity?>? = null
    private var instance: AppManager? = null
    private val TAG = "AppManager"
    /**
     * Group stacks are independent of the main stack and exist only to finish a batch of
     * activities together.
     */
    private var group1: Stack<Activity?>? = null
    private var group2: Stack<Activity?>? = null


    /*
     * 添加Activity到堆栈
     */
    fun addActivity(activity: Activity) {
        if (activityStack == null) {
            activityStack = Stack()
        }
        // Duplicates are allowed, so adding the same activity twice stores it twice.
        activityStack?.add(activity)
    }

    // 往分组group1里添加
    fun addToGroup1(activity: Activity) {
        if (group1 == null) {
            group1 = Stack()
        }
        group1?.add(activity)
    }


    // 往分组group2里添加
    fun addToGroup2(activity: Activity) {
        if (group2 == null) {
            group2 = Stack()
        }
        group2!!.add(activity)
    }

    // 根据组别结束里面所有的Activity
    fun finishGroup1() {
        // Does nothing when the group was never created or is already empty.
        if (null != group1 && group1?.isEmpty() != true) {
            group1?.let { group ->
                for (activity in group) {
                    activity?.finish()
                }
                // removeAll drops every main-stack entry equal to a group member, including
                // duplicates.
                activityStack?.removeAll(group)
                // Cleared after finishing so the same group can collect new activities later.
                group1?.clear()
            }
        }
    }

    // 根据组别结束里面所有的Activity
    fun finishGroup2() {
        if (null != group2 && !group2!!.isEmpty()) {
            group2?.let { group ->
                for (activity in group) {
                    activity?.finish()
                }
                activityStack?.removeAll(group)
                group2?.clear()
            }
        }
    }


    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    fun currentActivity(): Activity? {
        // Null before the first add and whenever the stack is empty.
        return activityStack?.lastOrNull()
    }


    /**
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    fun finishCurrentActivity() {
        // Null when nothing was added or the stack is empty, and finishActivity then does nothing.
        val activity = activityStack?.lastOrNull()
        finishActivity(activity)
    }

    /**
     * 结束指定Activity
     */
    fun finishActivity(activity: Activity?) {
        if (activity != null) {
            // Removing the activity from both groups stops a later finishGroup call from finishing
            // it again.
            group1?.remove(activity)
            group2?.remove(activity)
            // Stack.remove drops only the first matching entry.
            activityStack?.remove(activity)
            activity.finish()
        }
    }

    /**
     * 结束指定类名的Activity
     */
    fun finishActivitiesOfClass(cls: Class<*>) {
        // filter copies the matches into a new list first, so finishActivity can remove from
        // activityStack without changing the collection being iterated. Only the exact class
        // matches; subclasses are not.
        activityStack?.filter { it?.javaClass == cls }?.forEach { finishActivity(it) }
    }

    /**
     * 结束所有Activity
     */
    fun finishAllActivities() {
        // Returning here leaves the group stacks untouched when the main stack is empty.
        if (activityStack == null || activityStack!!.isEmpty()) return
        // Groups are cleared without finishing their members, so an activity held only in a group
        // stays open.
        group1?.clear()
        group2?.clear()
        for (activity in activityStack!!) {
            activity?.finish()
        }
        activityStack?.clear()
    }

    // 结束所有Activity并退出应用
    fun exitApp(context: Context) {
        try {
            // Activities are finished first, then background processes for this package are
            // killed, and System.exit ends the process. Any exception on this path is only logged.
            finishAllActivities()
            val activityMgr = context
                    .getSystemService(Activity.ACTIVITY_SERVICE) as ActivityManager
            activityMgr.killBackgroundProcesses(context.packageName)
            System.exit(0)
        } catch (e: Exception) {
            Log.e(TAG, "AppExit: Error")
        }
    }
}
