/*
 * Robolectric tests of app start-up. They check the application class and its shared request
 * parameters, follow the launcher intent through the splash screen to login, and check how channel
 * settings change outgoing requests. Each test runs against a fresh local API server from the
 * ApiStandIn rule.
 */
package com.fennebex.airline

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fennebex.airline.appl.AirLineApp
import com.fennebex.airline.utils.AppUtils
import com.fennebex.airline.view.activity.login.LoginActivity
import com.fennebex.airline.view.activity.splash.SplashActivity
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app as the host starts it. Also the README's start command: it prints the screen reached.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * Starts the local API server before each test and stops it afterwards.
     */
    @get:Rule
    val api = ApiStandIn()

    @Test
    fun appStartsFromTheManifestAndReachesLogin() {
        assertTrue(RuntimeEnvironment.getApplication() is AirLineApp)
        // This is an exact match, so any added, removed or renamed common parameter fails here.
        assertEquals(mapOf("version" to "1.0.0", "sourceType" to "2", "imei" to "020000000000"), AirLineApp.commonParams)
        val launcher = RuntimeEnvironment.getApplication().packageManager
                .getLaunchIntentForPackage("com.fennebex.airline")!!
        assertEquals(SplashActivity::class.java.name, launcher.component!!.className)

        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        // Moving the main looper's clock forward 2 s lets the splash delay run. The started
        // activity is then read without being launched.
        advance(2)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        // Prints the activity's class name and every non-empty text or hint on the login screen.
        println("Screen reached: " + login.javaClass.simpleName + " " + texts(login.window.decorView))
    }

    @Test
    fun onlyTheGrayscaleChannelAddsItsHeader() {
        // Without the channel meta-data, requests carry no zlcf-umark header.
        assertNull(sentHeader())
        // Edits the installed package's meta-data in place; after this, the app's interceptors add
        // the header with the value 1.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
                .getInternalMutablePackageInfo("com.fennebex.airline").applicationInfo!!.metaData
                .putString("BUGLY_APP_CHANNEL", "GRAYSCALE")
        assertEquals("1", sentHeader())

        val apk = File.createTempFile("app", ".apk")
        // A zip whose only entry is named with the channel prefix plus a channel name; the channel
        // read back is that suffix.
        ZipOutputStream(apk.outputStream()).use { it.putNextEntry(ZipEntry("META-INF/BUGLY_APP_CHANNEL_huawei")) }
        RuntimeEnvironment.getApplication().applicationInfo.sourceDir = apk.path
        assertEquals("huawei", AppUtils.getChannelFromApk(RuntimeEnvironment.getApplication()))
    }

    private fun sentHeader(): String? {
        var header: String? = null
        // newBuilder copies the app's interceptors, and this one runs after them, so it sees the
        // headers they added. It returns a 200 response itself, so no request reaches the network.
        val client = AirLineApp.globalOkHttpClient.newBuilder().addInterceptor(Interceptor { chain ->
            header = chain.request().header("zlcf-umark")
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.get("text/plain"), "")).build()
        }).build()
        client.newCall(Request.Builder().url("http://app.example/").build()).execute()
        return header
    }

    /**
     * A TextView match also covers EditText, and the hint is used when the text is empty. Group
     * children are walked depth first, and blank results are dropped.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }.filter { it.isNotEmpty() }
}
