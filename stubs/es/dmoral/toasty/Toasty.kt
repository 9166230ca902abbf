package es.dmoral.toasty

import android.content.Context
import android.widget.Toast

/**
 * Stand-in for the Toasty library (no registry here serves it): a plain Toast with the message.
 */
object Toasty {

    @JvmStatic
    fun normal(context: Context, message: CharSequence): Toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
}
