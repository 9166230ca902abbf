package org.devio.takephoto.permission

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import org.devio.takephoto.app.TakePhoto
import org.devio.takephoto.model.InvokeParam

/**
 * Stand-in for TakePhoto's permission proxy: each call on the bound TakePhoto first asks the
 * InvokeListener, and waits while its permissions are being asked for.
 */
class TakePhotoInvocationHandler private constructor(private val listener: InvokeListener) : InvocationHandler {

    private var delegate: TakePhoto? = null

    fun bind(delegate: TakePhoto): Any {
        this.delegate = delegate
        return Proxy.newProxyInstance(delegate.javaClass.classLoader, arrayOf(TakePhoto::class.java), this)
    }

    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        val type = listener.invoke(InvokeParam(delegate!!, method, args))
        if (type == PermissionManager.TPermissionType.WAIT) return null
        return method.invoke(delegate, *(args ?: emptyArray()))
    }

    companion object {
        @JvmStatic
        fun of(listener: InvokeListener) = TakePhotoInvocationHandler(listener)
    }
}
