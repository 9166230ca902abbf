package org.devio.takephoto.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import java.lang.reflect.Method
import org.devio.takephoto.app.TakePhoto
import org.devio.takephoto.model.InvokeParam
import org.devio.takephoto.model.TContextWrap

/**
 * Stand-in for TakePhoto's permission checks: the gallery needs storage, the camera needs the camera
 * and storage; missing ones are asked for, and the held call runs once they are granted.
 */
object PermissionManager {

    enum class TPermissionType { GRANTED, DENIED, WAIT, NOT_NEED }

    private const val REQUEST_CODE = 2000

    private val needed = mapOf(
            "onPickFromGallery" to arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            "onPickFromCapture" to arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE))

    @JvmStatic
    fun checkPermission(contextWrap: TContextWrap, method: Method): TPermissionType {
        val permissions = needed[method.name] ?: return TPermissionType.NOT_NEED
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(contextWrap.fragment.requireContext(), it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) return TPermissionType.GRANTED
        contextWrap.fragment.requestPermissions(missing.toTypedArray(), REQUEST_CODE)
        return TPermissionType.WAIT
    }

    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): TPermissionType {
        if (requestCode != REQUEST_CODE) return TPermissionType.NOT_NEED
        return if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            TPermissionType.GRANTED
        } else {
            TPermissionType.DENIED
        }
    }

    @JvmStatic
    fun handlePermissionsResult(activity: Activity?, type: TPermissionType, invokeParam: InvokeParam?,
                                listener: TakePhoto.TakeResultListener) {
        when (type) {
            TPermissionType.GRANTED -> invokeParam?.let { it.method.invoke(it.proxy, *(it.args ?: emptyArray())) }
            TPermissionType.DENIED -> listener.takeFail(null, "没有权限")
            else -> {
            }
        }
    }
}
