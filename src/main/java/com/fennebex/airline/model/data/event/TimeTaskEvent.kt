/*
 * Mutable holder pairing a type label and a count with an optional Android CountDownTimer.
 */
package com.fennebex.airline.model.data.event

import android.os.CountDownTimer

class TimeTaskEvent {
    var type: String? = null
    var count: Long = 0
    var timer: CountDownTimer? = null
}
