package org.devio.takephoto.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import org.devio.takephoto.model.TResult

/**
 * Stand-in for the TakePhoto library (no registry here serves it), with the members the app calls:
 * pick a picture from the gallery or take one with the camera, and hand its file to the listener.
 */
interface TakePhoto {

    fun onCreate(savedInstanceState: Bundle?)

    fun onSaveInstanceState(outState: Bundle)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun onPickFromGallery()

    fun onPickFromCapture(outPutUri: Uri)

    interface TakeResultListener {
        fun takeSuccess(result: TResult?)

        fun takeFail(result: TResult?, msg: String?)

        fun takeCancel()
    }
}
