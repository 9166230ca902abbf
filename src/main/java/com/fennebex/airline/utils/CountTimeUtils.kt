/*
 * Runs named countdown timers that report progress by posting the same event object to the default
 * EventBus about once a second, and once more with count 0 at the end. Both companion maps are
 * shared by every instance and are keyed by event.type. timers holds the running event, whose
 * timer field holds its CountDownTimer, and typeNames holds an optional label. The cancel methods
 * stop the timer through event.timer and drop both entries. onFinish removes the entries itself,
 * so the same type can be started again afterwards.
 */
package com.fennebex.airline.utils

import android.os.CountDownTimer
import com.fennebex.airline.model.data.event.TimeTaskEvent
import org.greenrobot.eventbus.EventBus

class CountTimeUtils {
    companion object {
        private val TAG = "CountTimeUtils"
         /**
          * Holds one entry per running type, and an entry blocks any second start for that type.
          */
         var timers: HashMap<String?, TimeTaskEvent> = HashMap()
        var typeNames = HashMap<String?, String>()

        private fun getTagName(): String {
            return TAG
        }

        fun cancelCountDown(type: String) {
            // An unknown type is ignored.
            if (timers.containsKey(type)) {
                timers[type]?.timer?.cancel()
                timers.remove(type)
                typeNames.remove(type)
            }
        }

        @JvmStatic
        fun cancelCountDowns(types: Array<String>) {
            if (types.isNotEmpty()) {
                // Types that are not running only cause removals of absent keys.
                for (string in types) {
                    timers[string]?.timer?.cancel()
                    timers.remove(string)
                    typeNames.remove(string)
                }
            }
        }

        fun clearAll() {
            // Every timer is cancelled before the maps are cleared, so none keeps posting
            // afterwards.
            for (v in timers.keys) {
                timers[v]?.timer?.cancel()
            }
            timers.clear()
            typeNames.clear()
        }
    }


    /**
     *
     * @param seconds
     * @param event     type 不能重复 通过前缀标识
     */
    fun startNormalCountDownTime(seconds: Long, event: TimeTaskEvent, typeName: String?) {
        // A duplicate type is ignored: the existing countdown keeps running and the new event is
        // never posted.
        if (timers.containsKey(event.type)) return
        timers[event.type] = event
        if (typeName != null) {
            typeNames[event.type] = typeName
        }
        // Total time is seconds × 1000 ms with a 1000 ms tick interval.
        val timer = object : CountDownTimer(seconds * 1000, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 2999 ms remaining posts a count of 2.
                val count = millisUntilFinished / 1000
                // The same event instance is changed and posted again on every tick, so
                // subscribers always receive the shared object.
                event.count = count
                EventBus.getDefault().post(event)
                LogUtils.log(getTagName(), "onTick  $count")
            }

            override fun onFinish() {
                event.count = 0
                EventBus.getDefault().post(event)
                // Entries are removed only after the final post, so the type stays blocked until
                // this point.
                timers.remove(event.type)
                typeNames.remove(event.type)
                LogUtils.log(getTagName(), "onFinish -- 倒计时结束")
            }
        }
        timer.start()
        // The timer is attached to the event only after start, and the cancel methods reach it
        // through this field.
        event.timer = timer
    }
}
