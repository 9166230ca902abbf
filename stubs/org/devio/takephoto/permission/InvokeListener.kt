package org.devio.takephoto.permission

import org.devio.takephoto.model.InvokeParam

/**
 * Stand-in for TakePhoto's permission hook: says whether a TakePhoto call may run now.
 */
interface InvokeListener {
    fun invoke(invokeParam: InvokeParam?): PermissionManager.TPermissionType
}
