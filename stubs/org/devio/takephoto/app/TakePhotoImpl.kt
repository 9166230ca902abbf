package org.devio.takephoto.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import java.io.File
import org.devio.takephoto.model.TImage
import org.devio.takephoto.model.TResult

/**
 * Stand-in for TakePhoto's implementation: starts the gallery or camera intent from the fragment and
 * turns its result into the picture's file path (a picked content Uri is copied to the cache first).
 */
class TakePhotoImpl(private val fragment: Fragment, private val listener: TakePhoto.TakeResultListener) : TakePhoto {

    private var outPutUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        outPutUri = savedInstanceState?.getParcelable(KEY_OUTPUT)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(KEY_OUTPUT, outPutUri)
    }

    override fun onPickFromGallery() {
        fragment.startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), PICK_FROM_GALLERY)
    }

    /** The camera app gets a content Uri from the app's FileProvider; the file Uri stays here for the result. */
    override fun onPickFromCapture(outPutUri: Uri) {
        this.outPutUri = outPutUri
        val context = fragment.requireContext()
        val contentUri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(outPutUri.path))
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        fragment.startActivityForResult(intent, PICK_FROM_CAPTURE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != PICK_FROM_GALLERY && requestCode != PICK_FROM_CAPTURE) return
        val uri = if (requestCode == PICK_FROM_GALLERY) data?.data else outPutUri
        if (resultCode != Activity.RESULT_OK || uri == null) {
            listener.takeCancel()
            return
        }
        try {
            // Always a single image given by its path; TakePhoto's crop, compression and
            // multiple-pick options have no counterpart here.
            listener.takeSuccess(TResult(TImage(pathOf(uri))))
        } catch (e: Exception) {
            listener.takeFail(null, e.message)
        }
    }

    private fun pathOf(uri: Uri): String {
        if (uri.scheme == "file") return uri.path!!
        val file = File(fragment.requireContext().cacheDir, "take_" + System.currentTimeMillis() + ".jpg")
        fragment.requireContext().contentResolver.openInputStream(uri)!!.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file.path
    }

    companion object {
        const val PICK_FROM_GALLERY = 1001
        const val PICK_FROM_CAPTURE = 1002
        private const val KEY_OUTPUT = "take_photo_output"
    }
}
