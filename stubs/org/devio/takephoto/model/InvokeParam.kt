package org.devio.takephoto.model

import java.lang.reflect.Method

/**
 * Stand-in for TakePhoto's pending call: the TakePhoto method held back until its permissions come.
 */
class InvokeParam(val proxy: Any, val method: Method, val args: Array<out Any?>?)
