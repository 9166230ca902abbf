/*
 * Checks that @DebugTrace logs one line per traced call under the class's simple name as tag: the
 * constructor first as <init>, then work, each with its elapsed milliseconds.
 */
package com.fennebex.airline

import com.fennebex.airline.aop.annotation.DebugTrace
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

class TracedWork @DebugTrace constructor(val crew: List<String>) {
    @DebugTrace
    fun work(): String {
        Thread.sleep(30)
        return crew.joinToString("+")
    }
}

@RunWith(RobolectricTestRunner::class)
class TraceTest {

    @Test
    fun debugTraceLogsTheTimeOfMethodsAndConstructors() {
        assertEquals("a+b", TracedWork(listOf("a", "b")).work())
        val lines = ShadowLog.getLogsForTag("TracedWork").map { it.msg }
        assertEquals(2, lines.size)
        assertTrue(lines[0], lines[0].matches(Regex("Gintonic --> <init> --> \\[\\d+ms]")))
        val time = Regex("Gintonic --> work --> \\[(\\d+)ms]").matchEntire(lines[1])!!.groupValues[1].toInt()
        // work sleeps 30 ms, so its logged time cannot be below 30.
        assertTrue(time >= 30)
    }
}
