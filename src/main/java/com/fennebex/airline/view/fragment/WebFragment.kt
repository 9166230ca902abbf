/*
 * Hosts a web page in a com.tencent.smtt WebView inside a pull-to-refresh layout, and lets the
 * page drive native behaviour through a JavaScript bridge. The URL comes in the fragment arguments
 * and is loaded once the view exists. MyWebViewClient then follows each load and switches between
 * the loading indicator, the refresh spinner and an error layout. Page messages on the
 * "nativeCallback" handler are parsed as JSON and dispatched by action to logout, navigation,
 * clipboard, toolbar and refresh helpers. File inputs are answered through TakePhoto: the chrome
 * client stores the page's callback, a dialog picks gallery or camera, and the TakePhoto listener
 * methods deliver the chosen URI or null.
 */
package com.fennebex.airline.view.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.fennebex.airline.Constants
import com.fennebex.airline.R
import com.fennebex.airline.base.BaseFragment
import com.fennebex.airline.base.BasePresenter
import com.fennebex.airline.base.MvpView
import com.fennebex.airline.model.data.UserResponse
import com.fennebex.airline.update.UpdateAppService
import com.fennebex.airline.utils.AppUtils
import com.fennebex.airline.utils.ClipboardUtils
import com.fennebex.airline.utils.LogUtils
import com.fennebex.airline.utils.NavigationManager
import com.fennebex.airline.utils.SPUtils
import com.fennebex.airline.view.activity.WebViewActivity
import com.fennebex.airline.view.widgets.CustomDialogFragment
import com.fennebex.airline.view.widgets.WVJBWebViewClient
import com.fennebex.airline.view.widgets.WebViewForScroll
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.DownloadListener
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import java.io.File
import java.net.URLDecoder
import org.devio.takephoto.app.TakePhoto
import org.devio.takephoto.app.TakePhotoImpl
import org.devio.takephoto.model.InvokeParam
import org.devio.takephoto.model.TContextWrap
import org.devio.takephoto.model.TResult
import org.devio.takephoto.permission.InvokeListener
import org.devio.takephoto.permission.PermissionManager
import org.devio.takephoto.permission.TakePhotoInvocationHandler
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as both the TakePhoto result listener and its permission InvokeListener. Photo results and
 * permission checks therefore come back to the same instance that holds the pending file-chooser
 * callbacks.
 */
class WebFragment : BaseFragment<MvpView, BasePresenter<MvpView>>(),
        TakePhoto.TakeResultListener, InvokeListener {
    override fun createPresenter(): BasePresenter<MvpView>?{
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.custom_webview
    }
    /**
     * Set to true in init. When it is false, afterViewCreated disables the pull-to-refresh layout.
     */
    val swipeEnabled: Boolean
    var webViewClient: MyWebViewClient? = null
    var webView:WebView?=null
    /**
     * Set by newInstance and read again from the arguments in onCreate, because only the arguments
     * survive the fragment being recreated.
     */
    var url: String? = null
    /**
     * Pending answer to the page's file input. The array form comes from onShowFileChooser and the
     * single form from openFileChooser. takeSuccess feeds both, and clearCallbacks answers both
     * with null.
     */
    private var uriArrayCallback: ValueCallback<Array<Uri>>? = null
    private var uriCallback: ValueCallback<Uri>? = null
    companion object {
        private val TAG = "WebViewFragment"

        /**
         * Stores the URL under "web_url" in the arguments as well as in the field, so onCreate can
         * restore it after recreation.
         */
        fun newInstance(url: String): WebFragment {
            val args = Bundle()
            val fragment = WebFragment()
            args.putString("web_url", url)
            fragment.arguments = args
            fragment.url = url
            return fragment
        }
    }

    private var userInfo: UserResponse.UserInfo? = null
    var pendingFlag: Boolean = false
    /**
     * When true, afterViewCreated attaches the client but does not load url. Only this class can
     * set it.
     */
    var skipInitialLoad: Boolean = false
        private set
    /**
     * Kept only when a permission check returns WAIT, so that onRequestPermissionsResult can
     * resume the pending TakePhoto call once the user answers.
     */
    private var invokeParam: InvokeParam? = null
    private var takePhoto: TakePhoto? = null
    /**
     * Reset to true at each page start. onReceivedError clears it for failing pages on the app's
     * own site, so that onPageFinished leaves the error layout showing.
     */
    var webVisible = true
    var refreshable: Boolean
    var autoRefresh: Boolean = false

    init {
        swipeEnabled = true
        this.refreshable = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated fragment is built by the framework without newInstance, so the field would
        // be null unless it is read back from the arguments.
        url = arguments?.getString("web_url")

        // Lets TakePhoto restore whatever it saved in onSaveInstanceState.
        getTakePhoto().onCreate(savedInstanceState)
    }

    override fun afterViewCreated() {
        super.afterViewCreated()

        // Settings, the chrome client and the download listener are applied before any load below.
        initWebView()
        userInfo = SPUtils.getUserInfo()
        if (!swipeEnabled) {
            val refreshLayout = view?.findViewById<View>(R.id.web_view_refresh) as SwipeRefreshLayout?
            refreshLayout?.isEnabled = false
        }


        // The client's init registers the nativeCallback bridge handler, so the bridge exists
        // before the first page load.
        webViewClient = MyWebViewClient(view?.findViewById<View>(R.id.webView) as WebViewForScroll?)
        view?.findViewById<WebViewForScroll>(R.id.webView)?.setWebViewClient(webViewClient)
        if (!skipInitialLoad) {
            view?.findViewById<WebViewForScroll>(R.id.webView)?.loadUrl(url)
        }


        // Pull-to-refresh reloads the current page. onPageStarted then skips the loading
        // indicator, because the spinner is already showing.
        view?.findViewById<SwipeRefreshLayout>(R.id.web_view_refresh)?.setOnRefreshListener { view?.findViewById<WebViewForScroll>(R.id.webView)?.reload() }
        view?.findViewById<WebViewForScroll>(R.id.webView)?.viewGroup = this.view?.findViewById<SwipeRefreshLayout>(R.id.web_view_refresh)


        // Tapping the error layout shows the loading indicator and reloads. If the load succeeds,
        // onPageFinished hides the layout again.
        view?.findViewById<LinearLayout>(R.id.error_message_layout)?.setOnClickListener {
            showLoading()
            view?.findViewById<WebViewForScroll>(R.id.webView)?.reload()
        }
    }

    /**
     * Driven by the bridge actions "cancel_refresh" and "restore_refresh". It records the state
     * and toggles the layout if the view exists.
     */
    fun setRefreshLayoutEnabled(enabled: Boolean) {
        this.refreshable = enabled
        val refreshLayout = view?.findViewById<View>(R.id.web_view_refresh) as SwipeRefreshLayout?
        refreshLayout?.isEnabled = enabled
    }


    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        webView = rootView?.findViewById<View>(R.id.webView) as WebView?
        webView?.setWebChromeClient(MyWebChromeClient())
        webView?.setDownloadListener(MyWebViewDownLoadListener())
        val settings = webView?.getSettings()
        // Appends the app's version name to the default agent. For example, version "1.2.0" gives
        // "<default agent>; ExampleClient/1.2.0".
        settings?.userAgentString = settings?.userAgentString + "; ExampleClient/" + AppUtils.getVersionName(context)
        // Returning true consumes long presses, so the WebView does not handle them itself.
        webView?.setOnLongClickListener {
            true
        }
        settings?.setSupportZoom(true)
        settings?.setBuiltInZoomControls(false)
        settings?.setUseWideViewPort(true)
        settings?.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        settings?.setLoadWithOverviewMode(true)
        settings?.setJavaScriptEnabled(true)
        settings?.setSavePassword(false)
        settings?.setSaveFormData(true)
        settings?.setGeolocationEnabled(true)
        settings?.setDomStorageEnabled(true)
        // On API 21 and later, HTTPS pages are never allowed to load HTTP subresources.
        if (Build.VERSION.SDK_INT >= 21) {
            settings?.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW)
        }
    }

    /**
     * The WebView is removed from its parent and stopped before destroy. The field is then set to
     * null.
     */
    public override fun onDetach() {
        super.onDetach()

        val parent = webView?.parent
        if (parent is ViewGroup) {
            parent.removeView(webView)
        }
        webView?.stopLoading()
        webView?.removeAllViews()
        webView?.destroy()
        // With the field null, the bridge handler returns early and ignores late page messages.
        webView = null

    }

    /**
     * Returns the toolbar text. If the TextView is absent, the nullable text becomes the string
     * "null".
     */
    val toolbarTitle: String
        get() {
            val tvToolbarTitle = view?.findViewById<TextView>(R.id.toolbar_title)
            return tvToolbarTitle?.text.toString()
        }

    /**
     * Answers the page's "refresh_loan_token" action by calling the JS handler "jsHandler" with
     * {"token": getAccount()}. If the put fails, the error is logged and an empty object is sent.
     */
    private fun sendTokenToJs() {
        val obj = JSONObject()
        try {
            obj.put("token", getAccount())
        } catch (e: JSONException) {
            Log.e(className, e.message)
        }

        webViewClient?.callHandler("jsHandler", obj)
    }

    /**
     * Used for both the "logout" and "login" actions. It clears the stored user info, opens the
     * login screen and finishes the current activity.
     */
    private fun performLogout() {
        SPUtils.saveUserInfo(null)
        NavigationManager.openLoginActivity(activity, tempBundle)
        activity?.finish()
    }

    /**
     * Opens another WebViewActivity for result under Constants.webPageRequestCode. That page can
     * ask, through finishWithRefresh, for this page to reload when it closes.
     */
    private fun openPageWithTitle(url: String, pageTitle: String?) {
        tempBundle?.putString("web_url", url)
        tempBundle?.putString("web_title", pageTitle)

        NavigationManager.openWebViewActivityForResult(this, Constants.webPageRequestCode, tempBundle)
    }

    /**
     * Runs only inside a WebViewActivity. "pre_refresh" sets web_auto_refresh to true and
     * "cancel_pre_refresh" sets it to false. Any other value sends no extra, which the caller
     * reads as false.
     */
    private fun finishWithRefresh(result: String) {
        if (activity is WebViewActivity) {
            val intent = Intent()
            when (result) {
                "pre_refresh" -> intent.putExtra("web_auto_refresh", true)
                "cancel_pre_refresh" -> intent.putExtra("web_auto_refresh", false)
            }

            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }

    }

    val activeWebView: WebView?
        get() = webView

    /**
     * The shared flag is cleared before the reload, so only the first WebFragment to resume after
     * it is set reloads.
     */
    override fun onResume() {
        super.onResume()
        if (Constants.reloadWebOnResume) {
            Constants.reloadWebOnResume = false
            webView?.reload()

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Gallery and camera results arrive here, so they are forwarded to TakePhoto before the
        // request code is checked.
        getTakePhoto().onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                Constants.webPageRequestCode -> {
                    val refresh = data?.getBooleanExtra("web_auto_refresh", false)
                    // A child page closed with "pre_refresh" returns true here and triggers a
                    // reload. A missing extra or a null data intent gives no reload.
                    if (refresh == true) {
                        webView?.reload()
                    }
                }
                else -> {
                }
            }
        }

    }

    /**
     * The picked file's original path is turned into a file URI. Whichever callback the page
     * registered receives it, wrapped in a one-element array for the array form.
     */
    override fun takeSuccess(result: TResult?) {
        val path = result?.image?.originalPath
        val uri = Uri.fromFile(File(path))

        uriCallback?.onReceiveValue(uri)
        uriArrayCallback?.onReceiveValue(arrayOf(uri))
    }

    /**
     * Cancelling still answers the page, with null.
     */
    override fun takeCancel() {
        clearCallbacks()
    }

    override fun takeFail(result: TResult?, msg: String?) {
        clearCallbacks()
    }

    /**
     * TakePhoto routes its calls here for a permission check. On WAIT, the request is kept so it
     * can be replayed after the permission dialog.
     */
    override fun invoke(invokeParam: InvokeParam?): PermissionManager.TPermissionType {
        val type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam!!.method)
        if (PermissionManager.TPermissionType.WAIT == type) {
            this.invokeParam = invokeParam
        }
        return type
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // TakePhoto saves its state before the superclass writes the bundle.
        getTakePhoto().onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Converts the grant results into a permission type and lets TakePhoto continue or abandon
        // the stored invokeParam.
        val type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionManager.handlePermissionsResult(activity, type, invokeParam, this)
    }


    /**
     * Sends null to any pending file callback so the page's chooser request is answered. The
     * fields are then cleared so a later result cannot answer a second time.
     */
    private fun clearCallbacks() {
        uriCallback?.onReceiveValue(null)
        uriCallback = null
        uriArrayCallback?.onReceiveValue(null)
        uriArrayCallback = null
    }

    /**
     * Created lazily, then cached. The invocation handler wraps TakePhotoImpl so that its calls
     * pass through invoke() for permission checks.
     */
    private fun getTakePhoto(): TakePhoto {
        if (null == takePhoto) {
            val takePhotoInvocationHandler = TakePhotoInvocationHandler.of(this)
            val takePhoto = takePhotoInvocationHandler.bind(TakePhotoImpl(this, this))
            this.takePhoto = takePhoto as TakePhoto
        }
        return takePhoto!!
    }



    /**
     * Offers gallery (left button) or camera (right button). The result then comes back through
     * onActivityResult to takeSuccess, takeCancel or takeFail.
     */
    private fun showTakePhotoDialog() {
        // Set when a button picked a source, so the dismiss callback keeps the pending file callbacks
        var isClickBtn: Boolean = false
        val dialogFragment = CustomDialogFragment.Builder()
                .setTitle("选择照片")
                .setMessage("请选择照片")
                .setLeftButton("相册"
                ) {

                    getTakePhoto().onPickFromGallery()
                    isClickBtn = true
                }
                .setRightButton("相机") {

                    getTakePhoto().onPickFromCapture(createTempImageUri())
                    isClickBtn = true
                }
                .setOnDismiss {
                    // The dialog is cancelable, so it can be dismissed without a button. In that
                    // case the page is answered with null. After a button press, the callbacks are
                    // left for the TakePhoto result instead.
                    if (isClickBtn) {
                        isClickBtn = false
                    } else {
                        clearCallbacks()
                    }
                }.setCancelable(true)
                .build()
        dialogFragment.show(activity?.supportFragmentManager, "pic")
    }

    /**
     * Builds a file named by the current time under the temp folder of external storage. For
     * example, time 12345 gives ".../temp/12345.jpg". The folder is created first if it is
     * missing.
     */
    private fun createTempImageUri(): Uri {
        val file = File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg")
        if (!file.parentFile.exists()) file.parentFile.mkdirs()
        return Uri.fromFile(file)
    }

    /**
     * Bridge-aware client. Beyond the page messages, it follows each load to drive the loading,
     * refresh and error views.
     */
    inner class MyWebViewClient(webView: WebView?) : WVJBWebViewClient(webView) {


        init {

            // Page messages are JSON with "action", "value", "encode" and an optional
            // "next_title". "value" is used as the URL, text or close result, depending on the
            // action.
            registerHandler(
                    "nativeCallback", WVJBWebViewClient.WVJBHandler { data, response ->
                if (this@WebFragment.webView == null) {
                    return@WVJBHandler
                }
                var url = ""
                var action = ""
                var goTitle = ""
                LogUtils.debug(className, data?.toString())
                try {
                    // If data is null or not valid JSON, the exception reaches the outer catch and
                    // the message is dropped.
                    val jsonObject = JSONObject(data?.toString()!!)
                    action = jsonObject.optString("action")
                    try {
                        url = jsonObject.optString("value")
                        val encode = jsonObject.optBoolean("encode")
                        jsonObject.optBoolean("need_login")
                        if (jsonObject.has("next_title")) {
                            goTitle = jsonObject.optString("next_title")
                        }


                        if (jsonObject.has("riskUserUuid")) {
                            jsonObject.optString("riskUserUuid")
                        }
                        // Only when "encode" is true are the value and a non-blank title
                        // URL-decoded. For example, "a%2Fb" becomes "a/b". A failure to decode the
                        // title keeps the raw title.
                        if (encode) {
                            url = URLDecoder.decode(url, "utf-8")
                            try {
                                if (jsonObject.has("next_title")) {
                                    if (goTitle.isNotBlank()) {
                                        goTitle = URLDecoder.decode(goTitle, "utf-8")
                                    }
                                }
                            } catch (e: Exception) {
                            }

                        }
                    } catch (e: Exception) {
                        // A failure while reading or decoding the value blanks the URL, but the
                        // action still runs.
                        url = ""
                    }

                } catch (e: Exception) {

                    return@WVJBHandler
                }


                if (TextUtils.isEmpty(action)) {
                    return@WVJBHandler
                }

                // "close" passes the value to finishWithRefresh. Unknown actions are ignored.
                when (action) {
                    "checkNewVersion" -> activity?.let {
                        UpdateAppService(it, UpdateAppService.defaultMode()).checkUpdate(true)
                    }
                    "clipboard" -> ClipboardUtils.copyText(activity, url)
                    "logout" -> performLogout()
                    "hide_header" -> if (activity is WebViewActivity) {
                        (activity as WebViewActivity).hideToolbar()
                    }
                    "refresh_loan_token" -> sendTokenToJs()
                    "goto" -> openPageWithTitle(url, goTitle)
                    "close" -> finishWithRefresh(url)
                    "login" -> performLogout()
                    "show_header" -> if (activity is WebViewActivity) {
                        (activity as WebViewActivity).showToolbar()
                    }
                    "cancel_refresh" -> setRefreshLayoutEnabled(false)
                    "restore_refresh" -> setRefreshLayoutEnabled(true)
                    else -> {
                    }
                }
            }
            )
        }

        /**
         * Handles "tel:" links natively and leaves all other URLs to the bridge client. The number
         * is the text after the first "/". With no "/", indexOf returns -1, so "tel:123" is kept
         * whole.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url != null && url.startsWith("tel:")) {
                val mPhone = url.substring(url.indexOf("/") + 1)
                val callIntent = Intent(Intent.ACTION_CALL)
                callIntent.data = Uri.parse(mPhone)

                activity?.let {
                    // The call is started only after CALL_PHONE is granted. A denial does nothing.
                    RxPermissions(it)
                            .request(Manifest.permission.CALL_PHONE).subscribe { granted ->
                                if (granted) {
                                    startActivity(callIntent)
                                }
                            }
                }


                // Returning true stops the WebView from loading the tel link itself.
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            // On API 23 and later, the three named network errors always show the error layout and
            // are logged. Other errors show it only when the failing page is on the site checked
            // below. Otherwise the method returns and the page stays as it is.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (
                            error.description != "net::ERR_NAME_NOT_RESOLVED"
                                    && error.description != "net::ERR_UNKNOWN_URL_SCHEME"
                                    && error.description != "net::ERR_CONNECTION_RESET")) {
                if (view.url.isNullOrBlank()) {
                    return
                }
                if (!view.url.contains("http://m.site.example/")) {
                    return
                }
                // Stops onPageFinished from hiding the error layout for this load.
                webVisible = false
            } else {
                Log.e(className, "onReceivedError: code:" + error.errorCode + ", desc:" + error.description + ", " +
                        "request:" + request.url)
            }

            // Replaces the loading indicator with the error layout and stops any pull-to-refresh
            // spinner.
            hideLoading()
            val errorLayout = this@WebFragment.view?.findViewById<LinearLayout>(R.id.error_message_layout)
            errorLayout?.visibility=View.VISIBLE
            val swipeRefreshLayout = this@WebFragment.view?.findViewById<View>(R.id.web_view_refresh) as SwipeRefreshLayout?
            swipeRefreshLayout?.isRefreshing = false
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)

            // Skips the view updates when an error marked this load or no WebView is referenced.
            if (!webVisible || this.webView == null) {
                return
            }

            this.webView?.visibility = View.VISIBLE
            val swipeRefreshLayout = this@WebFragment.view?.findViewById<SwipeRefreshLayout>(R.id.web_view_refresh)
            swipeRefreshLayout?.isRefreshing = false
            // Once the spinner has been stopped just above, the loading indicator and the error
            // layout are hidden.
            if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing) {
                hideLoading()
                val errorLayout = this@WebFragment.view?.findViewById<LinearLayout>(R.id.error_message_layout)
                errorLayout?.visibility=View.GONE
            }

        }

        /**
         * Each new load clears the error mark. The loading indicator is shown only when
         * pull-to-refresh is not already showing its spinner.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

            webVisible = true
            val swipeRefreshLayout = this@WebFragment.view?.findViewById<SwipeRefreshLayout>(R.id.web_view_refresh)
            if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing) {
                showLoading()
            }
        }

    }

    /**
     * Routes the page's file inputs to the photo dialog. Progress and title are passed through to
     * the defaults.
     */
    inner class MyWebChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }

        /**
         * Older chooser entry point, giving a single-URI callback.
         */
        override fun openFileChooser(uploadFile: ValueCallback<Uri>, acceptType: String, capture: String) {
            uriCallback = uploadFile
            showTakePhotoDialog()
        }

        /**
         * Returning true tells the WebView that the callback will be answered later, by
         * takeSuccess or clearCallbacks.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
            uriArrayCallback = filePathCallback
            showTakePhotoDialog()
            return true
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
        }
    }

    inner class MyWebViewDownLoadListener : DownloadListener {

        /**
         * Logs the download details and hands the URL to any app that handles ACTION_VIEW, instead
         * of downloading inside the WebView.
         */
        override fun onDownloadStart(url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Long) {
            LogUtils.debug(className, "url=" + url)
            LogUtils.debug(className, "userAgent=" + userAgent)
            LogUtils.debug(className, "contentDisposition=" + contentDisposition)
            LogUtils.debug(className, "mimetype=" + mimetype)
            LogUtils.debug(className, "contentLength=" + contentLength)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        }

    }


}
