/*
 * Opens WebViewActivity the way the app does, through NavigationManager, and drives its
 * WebFragment by calling the fragment's web clients directly, as a page would. ShadowWebView
 * records what was loaded, reloaded, evaluated and gone back to, and the activity's shadow records
 * what was started. bridge() builds the queued-message URL of the JavaScript bridge so that
 * actions reach the native handler, and photoDialog() opens the file chooser's photo dialog. Each
 * open() replaces activity and fragment, so a test can start over partway through.
 */
package com.fennebex.airline

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.fennebex.airline.model.data.UserResponse
import com.fennebex.airline.utils.NavigationManager
import com.fennebex.airline.utils.SPUtils
import com.fennebex.airline.view.activity.WebViewActivity
import com.fennebex.airline.view.activity.login.LoginActivity
import com.fennebex.airline.view.fragment.WebFragment
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class WebTest {
    @get:Rule
    val api = ApiStandIn()

    /**
     * Both are set by open() and replaced on every call.
     */
    private lateinit var activity: WebViewActivity
    private lateinit var fragment: WebFragment

    private fun open(url: String?, title: String? = null) {
        // A plain launching activity, so the started intent is exactly the one NavigationManager
        // builds.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        NavigationManager.openWebViewActivity(from, Bundle().apply {
            putString("web_url", url)
            putString("web_title", title)
        })
        activity = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        // The WebFragment must sit in R.id.web_container; the cast fails the test otherwise.
        fragment = activity.supportFragmentManager.findFragmentById(R.id.web_container) as WebFragment
    }

    /**
     * The fragment's webView wraps a system WebView, whose shadow counts loads, reloads and back
     * steps.
     */
    private fun page(): ShadowWebView = shadowOf(fragment.webView!!.view as android.webkit.WebView)

    /** A page's bridge call, as it arrives at the native client. */
    private fun bridge(data: String) {
        // The JSON is URL-encoded so its quotes and braces survive inside the message URL; data is
        // inserted raw, so callers can also pass something that is not an object.
        fragment.webViewClient!!.shouldOverrideUrlLoading(fragment.webView,
                "wvjbscheme://__WVJB_QUEUE_MESSAGE__/" + Uri.encode("""{"handlerName":"nativeCallback","data":$data}"""))
    }

    /** The page opens its file chooser, and the photo dialog shows. */
    private fun photoDialog(onChosen: (Array<Uri>?) -> Unit): AlertDialog {
        // The lambda serves as the ValueCallback and the chooser params are null; advance(1) lets
        // the dialog show.
        page().webChromeClient.onShowFileChooser(fragment.webView!!.view as android.webkit.WebView, { onChosen(it) }, null)
        advance(1)
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun refresh() = activity.findViewById<SwipeRefreshLayout>(R.id.web_view_refresh)

    @Test
    fun opensTheUrlWithItsTitle() {
        open("http://m.app.example//static/pbas/index.html#/timetable", "航班")
        assertEquals("http://m.app.example//static/pbas/index.html#/timetable", page().lastLoadedUrl)
        assertEquals("航班", activity.findViewById<TextView>(R.id.toolbar_title).text.toString())
        val systemView = fragment.webView!!.view as android.webkit.WebView
        // The fragment configures the WebView to refuse mixed http content on https pages.
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, systemView.settings.mixedContentMode)
        // Refreshing is set by hand so that the assertion below shows page finish turning it off.
        refresh().isRefreshing = true
        page().webViewClient.onPageStarted(systemView, page().lastLoadedUrl, null)
        page().webViewClient.onPageFinished(systemView, page().lastLoadedUrl)
        assertFalse(refresh().isRefreshing)
        // Finishing the page injects the bridge script that defines
        // window.WebViewJavascriptBridge.
        assertTrue(page().lastEvaluatedJavascript.contains("window.WebViewJavascriptBridge = {"))

        // The listener is private to SwipeRefreshLayout and is read by reflection to imitate a
        // swipe, which reloads the page once.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(refresh(), "mListener").onRefresh()
        assertEquals(1, page().reloadInvocations)
        open(null)
        // A null web_url ends up as an empty load, not a crash.
        assertEquals("", page().lastLoadedUrl)
    }

    @Test
    fun loadErrorShowsReloadView() {
        open("http://m.site.example/static/index.html")
        val error = object : WebResourceError() {
            // -2 with a failure description stands for a failed load here.
            override fun getErrorCode() = -2
            override fun getDescription(): CharSequence = "net::ERR_FAILED"
        }
        // Every method of a null proxy returns null or a default, which is enough where the
        // request's content is not read.
        val request = ReflectionHelpers.createNullProxy(WebResourceRequest::class.java)
        fragment.webViewClient!!.onPageStarted(fragment.webView, page().lastLoadedUrl, null)
        fragment.webViewClient!!.onReceivedError(fragment.webView!!, request, error)
        val errorView = activity.findViewById<View>(R.id.error_message_layout)
        // For this m.site.example page the error layout shows, and a click on it reloads.
        assertEquals(View.VISIBLE, errorView.visibility)
        errorView.performClick()
        assertEquals(1, page().reloadInvocations)

        open("http://m.app.example/static/other.html")
        // This page differs in host and in having no onPageStarted call, and the same error leaves
        // the error layout hidden.
        fragment.webViewClient!!.onReceivedError(fragment.webView!!, request, error)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.error_message_layout).visibility)
    }

    @Test
    fun backRules() {
        open("http://m.app.example//static/pbas/detail")
        page().setCanGoBack(true)
        activity.onBackPressed()
        // Off the index page, back with history steps the page back.
        assertEquals(1, page().goBackInvocations)

        open("http://m.app.example//static/pbas/index.html#/timetable")
        page().setCanGoBack(true)
        activity.onBackPressed()
        // On the index page the first back only asks to press again; the second finishes the
        // activity.
        assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        open("http://m.app.example//static/pbas/index.html#/timetable")
        activity.onBackPressed()
        // With no history a single back finishes at once.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun telLinksDownloadsAndFileChooser() {
        open("http://m.app.example/")
        // Ordinary http links return false, so the WebView loads them itself.
        assertFalse(fragment.webViewClient!!.shouldOverrideUrlLoading(fragment.webView, "http://m.app.example/hotel"))
        // tel: links are taken over and dialled by ACTION_CALL once CALL_PHONE is granted.
        assertTrue(fragment.webViewClient!!.shouldOverrideUrlLoading(fragment.webView, "tel:4008001234"))
        allowPermission(activity, Manifest.permission.CALL_PHONE)
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:4008001234", call.dataString)

        page().downloadListener.onDownloadStart("http://m.app.example/a.pdf", "ua", "", "application/pdf", 1)
        // A download is handed to another app through an intent carrying the file URL.
        assertEquals("http://m.app.example/a.pdf", shadowOf(activity).nextStartedActivity.dataString)

        // Starts as an empty array, so a later null proves the callback really received null.
        var chosen: Array<Uri>? = arrayOf()
        // The negative button picks from the gallery after storage permission; the picked file Uri
        // comes back unchanged as the only choice.
        photoDialog { chosen = it }.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        advance(1)
        allowPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picture = File.createTempFile("picked", ".jpg")
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        assertEquals(Uri.fromFile(picture), chosen!!.single())

        photoDialog { chosen = it }.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        advance(1)
        allowPermission(activity, Manifest.permission.CAMERA)
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The camera gets a content Uri; the test writes three bytes through it, and the file Uri
        // handed back must point to that same three-byte file.
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("content", output.scheme)
        activity.contentResolver.openOutputStream(output)!!.use { it.write(byteArrayOf(1, 2, 3)) }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null)
        val taken = chosen!!.single()
        assertEquals("file", taken.scheme)
        assertEquals(3L, File(taken.path!!).length())

        // Cancelling the dialog answers the chooser with null, so the page is not left waiting.
        photoDialog { chosen = it }.cancel()
        advance(1)
        assertNull(chosen)
    }

    @Test
    fun bridgeActions() {
        open("http://m.app.example/")
        // checkNewVersion runs a manual update check, which reports by toast when nothing newer
        // exists.
        bridge("""{"action":"checkNewVersion"}""")
        waitUntil { ShadowToast.getTextOfLatestToast() == "当前已是最新版本" }

        SPUtils.saveUserInfo(UserResponse.UserInfo(null, "1", "13800000001", null, null, "tok-1", "1", "u", null))
        bridge("""{"action":"refresh_loan_token"}""")
        // The saved user's token is sent back to the page through jsHandler.
        assertTrue(page().lastEvaluatedJavascript.contains(""""handlerName":"jsHandler","data":{"token":"tok-1"}"""))

        bridge("""{"action":"clipboard","value":"PNR123"}""")
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("PNR123", clipboard.primaryClip!!.getItemAt(0).text.toString())

        bridge("""{"action":"hide_header"}""")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.toolbar).visibility)
        bridge("""{"action":"show_header"}""")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.toolbar).visibility)
        bridge("""{"action":"cancel_refresh"}""")
        assertFalse(refresh().isEnabled)
        bridge("""{"action":"restore_refresh"}""")
        assertTrue(refresh().isEnabled)

        // With encode true, value and next_title are URL-decoded before the next page is opened
        // for a result.
        bridge("""{"action":"goto","value":"http%3A%2F%2Fm.app.example%2Fd","encode":true,"next_title":"%E8%AF%A6%E6%83%85"}""")
        val goTo = shadowOf(activity).nextStartedActivityForResult
        val extra = goTo.intent.getParcelableExtra<Bundle>("extra_key")!!
        assertEquals("http://m.app.example/d", extra.getString("web_url"))
        assertEquals("详情", extra.getString("web_title"))
        // A RESULT_OK carrying web_auto_refresh true makes this page reload once.
        shadowOf(activity).receiveResult(goTo.intent, Activity.RESULT_OK, Intent().putExtra("web_auto_refresh", true))
        assertEquals(1, page().reloadInvocations)

        shadowOf(activity).clearNextStartedActivities()
        // A message with no action and data that is not an object start nothing and throw nothing.
        bridge("""{"value":"x"}""")
        bridge("\"not json\"")
        assertNull(shadowOf(activity).nextStartedActivity)


        // close with pre_refresh returns that same web_auto_refresh flag to the opener and
        // finishes.
        bridge("""{"action":"close","value":"pre_refresh"}""")
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("web_auto_refresh", false))
        assertTrue(activity.isFinishing)

        open("http://m.app.example/")
        // logout clears the saved user, opens LoginActivity and finishes this page.
        bridge("""{"action":"logout"}""")
        assertNull(SPUtils.getUserInfo())
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
