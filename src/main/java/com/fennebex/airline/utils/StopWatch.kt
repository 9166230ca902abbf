/*
 * Measures the time from start() to stop() with the monotonic nanosecond clock.
 */
package com.fennebex.airline.utils

import java.util.concurrent.TimeUnit

/**
 * 计时器：start 与 stop 之间经过的时间
 */
class StopWatch {
    private var startTime: Long = 0
    private var endTime: Long = 0

    fun start() {
        startTime = System.nanoTime()
        endTime = startTime
    }

    fun stop() {
        endTime = System.nanoTime()
    }

    /**
     * Before stop() is called the two times are equal, so the result is 0. The conversion
     * truncates: 1,500,000 ns gives 1 ms.
     */
    fun getTotalTimeMillis(): Long = TimeUnit.NANOSECONDS.toMillis(endTime - startTime)
}
