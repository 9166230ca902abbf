package org.devio.takephoto.model

import android.support.v4.app.Fragment

/**
 * Stand-in for TakePhoto's context holder: the fragment that asks for permissions.
 */
class TContextWrap private constructor(val fragment: Fragment) {
    companion object {
        @JvmStatic
        fun of(fragment: Fragment) = TContextWrap(fragment)
    }
}
