/*
 * Starts activities from a Context or support Fragment, attaching at most one extra under the key
 * extra_key. The started activity reads that extra back through getExtra. The public open* methods
 * pick a target activity and hand a Bundle, which is Parcelable, to a private start helper. Each
 * helper builds an explicit Intent, optionally sets flags and the extra, then starts it. The
 * finish variants call AppManager.finishCurrentActivity only after startActivity has been issued.
 * Senders and getExtra must agree on both the key and the Parcelable type.
 */
package com.fennebex.airline.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import com.fennebex.airline.MainActivity
import com.fennebex.airline.view.activity.WebViewActivity
import com.fennebex.airline.view.activity.login.LoginActivity
import com.fennebex.airline.view.activity.pwd.ModifyPwdActivity
import java.io.Serializable

object NavigationManager {

    @Suppress("UNCHECKED_CAST")
    fun <T> getExtra(activity: Activity?): T? {
        return activity?.intent?.getParcelableExtra<Parcelable>("extra_key") as? T
    }

    /**
     * A negative flags value leaves the Intent's flags untouched (see setIntentFlags), and a null
     * extra adds nothing.
     */
    private fun startActivityWithFlagsAndExtra(context: Context?, activityClass: Class<out Activity>, flags: Int, extra: Parcelable?) {
        val intent = Intent(context, activityClass)
        setIntentFlags(intent, flags)
        putParcelableExtra(intent, extra)
        context?.startActivity(intent)
    }

    private fun startActivityWithExtra(context: Context?, activityClass: Class<out Activity>, extra: Parcelable?) {
        val intent = Intent(context, activityClass)
        putParcelableExtra(intent, extra)
        context?.startActivity(intent)
    }


    private fun startActivityWithSerializable(context: Context?, activityClass: Class<out Activity>, extra: Serializable?) {
        val intent = Intent(context, activityClass)
        putSerializableExtra(intent, extra)
        context?.startActivity(intent)
    }

    private fun startActivity(context: Context?, activityClass: Class<out Activity>) {
        val intent = Intent(context, activityClass)
        context?.startActivity(intent)
    }

    private fun startActivityAndFinishWithFlags(context: Context?, activityClass: Class<out Activity>, flags: Int, extra: Parcelable?) {
        val intent = Intent(context, activityClass)
        setIntentFlags(intent, flags)
        intent.putExtra("extra_key", extra)
        context?.startActivity(intent)
        // Runs after startActivity, so the new activity is already requested when the finish step
        // runs.
        AppManager.finishCurrentActivity()
    }

    private fun startActivityAndFinishWithExtra(context: Context?, activityClass: Class<out Activity>, extra: Parcelable?) {
        val intent = Intent(context, activityClass)
        putParcelableExtra(intent, extra)
        context?.startActivity(intent)
        AppManager.finishCurrentActivity()
    }

    private fun startActivityAndFinishWithSerializable(context: Context?, activityClass: Class<out Activity>, extra: Serializable?) {
        val intent = Intent(context, activityClass)
        putSerializableExtra(intent, extra)
        context?.startActivity(intent)
        AppManager.finishCurrentActivity()
    }

    private fun startActivityAndFinish(context: Context?, activityClass: Class<out Activity>) {
        val intent = Intent(context, activityClass)
        context?.startActivity(intent)
        AppManager.finishCurrentActivity()
    }

    /**
     * Only an Activity can receive a result, so any other context, or null, makes this a no-op.
     * The result comes back to that activity's onActivityResult with requestCode.
     */
    private fun startActivityForResult(context: Context?, activityClass: Class<out Activity>, requestCode: Int) {
        val intent = Intent(context, activityClass)
        (context as? Activity)?.startActivityForResult(intent, requestCode)
    }

    /**
     * Starting through the fragment delivers the result to the fragment's own onActivityResult.
     */
    private fun startFragmentActivityForResult(fragment: Fragment, activityClass: Class<out Activity>, requestCode: Int) {
        fragment.startActivityForResult(Intent(fragment.activity, activityClass), requestCode)
    }

    private fun startFragmentActivityForResultWithExtra(fragment: Fragment?, activityClass: Class<out Activity>, requestCode: Int, extra: Parcelable?) {
        val intent = Intent(fragment?.activity, activityClass)
        putParcelableExtra(intent, extra)
        fragment?.startActivityForResult(intent, requestCode)
    }

    private fun startActivityForResultWithExtra(context: Context?, activityClass: Class<out Activity>, requestCode: Int, extra: Parcelable?) {
        val intent = Intent(context, activityClass)
        putParcelableExtra(intent, extra)
        (context as? Activity)?.startActivityForResult(intent, requestCode)
    }

    /**
     * The flags argument serves twice: as Intent flags when it is non-negative, and as the result
     * code given to setResult. The Intent carries the extra back as result data. The result is set
     * only when context is an Activity, but the finish step runs regardless.
     */
    private fun setResultAndFinish(context: Context?, activityClass: Class<out Activity>, flags: Int, extra: Parcelable?) {
        val intent = Intent(context, activityClass)
        setIntentFlags(intent, flags)
        putParcelableExtra(intent, extra)
        (context as? Activity)?.setResult(flags, intent)
        AppManager.finishCurrentActivity()
    }

    /**
     * Replaces rather than merges the Intent's flags; for example, -1 skips the assignment while 0
     * is written as is.
     */
    private fun setIntentFlags(intent: Intent, flags: Int) {
        if (flags < 0) return
        intent.flags = flags
    }

    /**
     * Skipping null means no extra_key entry exists, so getExtra in the target returns null.
     */
    private fun putParcelableExtra(intent: Intent, extra: Parcelable?) {
        if (extra == null) return
        intent.putExtra("extra_key", extra)
    }

    private fun putSerializableExtra(intent: Intent, extra: Serializable?) {
        if (extra == null) return
        intent.putExtra("extra_key", extra)
    }

    /**
     * The Bundle travels as the single Parcelable extra, and the target reads it with
     * getExtra<Bundle>.
     */
    fun openMainActivity(context: Context?, bundle: Bundle?) {
        startActivityWithExtra(context, MainActivity::class.java, bundle)
    }

    fun openModifyPwdActivity(context: Context?, bundle: Bundle?) {
        startActivityWithExtra(context, ModifyPwdActivity::class.java, bundle)
    }

    fun openWebViewActivity(context: Context?, bundle: Bundle?) {
        startActivityWithExtra(context, WebViewActivity::class.java, bundle)
    }

    /**
     * The default empty Bundle means an extra is attached unless null is passed explicitly.
     */
    fun openLoginActivity(context: Context?, bundle: Bundle? = Bundle()) {
        startActivityWithExtra(context, LoginActivity::class.java, bundle)
    }

    fun openWebViewActivityForResult(fragment: Fragment, requestCode: Int, bundle: Bundle?) {
        startFragmentActivityForResultWithExtra(fragment, WebViewActivity::class.java, requestCode, bundle)
    }

    fun openWebViewWithData(context: Context, data: Bundle) {
        startActivityWithExtra(context, WebViewActivity::class.java, data)
    }
}
