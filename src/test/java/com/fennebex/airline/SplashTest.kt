/*
 * Drives SplashActivity under Robolectric against the API reached through ApiStandIn, and checks
 * where it routes and how it handles update prompts. A user is saved by logging in through
 * Api.repository, so the stored UserInfo has the server's shape, and copy() changes single fields
 * before saving. Each launch() builds a fresh activity that reads the saved user and asks the
 * server for its version. next() then advances time and reads the activity that was started. Tests
 * set api.server.version before launching to choose between a plain countdown, an optional prompt
 * and a forced one.
 */
package com.fennebex.airline

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.fennebex.airline.appl.AirLineApp
import com.fennebex.airline.model.data.UserResponse
import com.fennebex.airline.model.remote.api.Api
import com.fennebex.airline.update.UpdateAppService
import com.fennebex.airline.utils.SPUtils
import com.fennebex.airline.utils.UserRequest
import com.fennebex.airline.view.activity.WebViewActivity
import com.fennebex.airline.view.activity.login.LoginActivity
import com.fennebex.airline.view.activity.splash.SplashActivity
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

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @get:Rule
    val api = ApiStandIn()

    /**
     * setup() takes the activity through create, start and resume, so its start-up work has begun
     * before this returns.
     */
    private fun launch(): SplashActivity {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        return Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
    }

    /** Logs in at the stand-in as the app does, and saves the user with the given changes. */
    private fun saveUser(change: (UserResponse.UserInfo) -> UserResponse.UserInfo) {
        // A copy, so the login fields below leave the shared AirLineApp.commonParams unchanged.
        val params = HashMap<String, String?>(AirLineApp.commonParams)
        params["mobile"] = "13800000001"
        params["password"] = "abc12345"
        // blockingFirst waits for the login answer; data!! fails the test if the server rejects
        // these credentials.
        SPUtils.saveUserInfo(change(Api.repository.login(UserRequest.buildNewSecurity(params, null)).blockingFirst().data!!))
    }

    private fun SplashActivity.next(): Intent {
        // nextStartedActivity is null when the splash has started nothing by this point.
        advance(2)
        return shadowOf(this).nextStartedActivity
    }

    private fun Intent.extra(): Bundle = getParcelableExtra("extra_key")!!

    private fun dialog(): AlertDialog {
        // The prompt can only appear once the version answer is in, so it is polled for rather
        // than expected at once.
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun savedUserGoesToItsIndexPage() {
        saveUser { it }
        val splash = launch()
        // Gives the version request real time to answer before the clock is advanced.
        Thread.sleep(300)
        val next = splash.next()
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        // Compared exactly, so the double slash in the saved index URL must come through
        // unchanged.
        assertEquals("http://m.app.example//static/pbas/index.html#/timetable", next.extra().getString("web_url"))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun routingBranches() {
        // firstChange "0" sends the user to LoginActivity with go_to_main false instead of to the
        // index page.
        saveUser { it.copy(firstChange = "0") }
        val first = launch().next()
        assertEquals(LoginActivity::class.java.name, first.component!!.className)
        assertFalse(first.extra().getBoolean("go_to_main"))

        // An empty indexUrl and a null one both fall back to a page chosen by userType: "3" gives
        // #/db/missionList and "1" gives #/timetable.
        saveUser { it.copy(indexUrl = "", userType = "3") }
        assertTrue(launch().next().extra().getString("web_url")!!.endsWith("#/db/missionList"))
        saveUser { it.copy(indexUrl = null, userType = "1") }
        assertTrue(launch().next().extra().getString("web_url")!!.endsWith("#/timetable"))
    }

    @Test
    fun newerVersionStopsTheCountdownAndPrompts() {
        api.server.version["versionCode"] = "1.2.0"
        val splash = launch()
        val prompt = dialog()
        assertEquals("修复已知问题，提升稳定性", prompt.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // While the prompt is up, three advances start nothing, so the countdown is held.
        advance(3)
        assertNull(shadowOf(splash).nextStartedActivity)

        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        advance(1)
        // Accepting opens a download URL that carries the offered version.
        assertEquals("https://app.downloads.example/download/airline_OFFICIAL_1.2.0.apk",
                shadowOf(splash).nextStartedActivity.dataString)
        // The click dismissed the prompt, so it is shown again to reach its negative button;
        // declining resumes routing, to LoginActivity because no user is saved in this test.
        prompt.show()
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        advance(1)
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun updateRules() {
        api.server.version["versionCode"] = "2.0.0"
        // updateType "2" makes the prompt forced: the negative button is gone and the dialog
        // cannot be cancelled.
        api.server.version["updateType"] = "2"
        launch()
        val forced = dialog()
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).visibility)
        assertFalse(shadowOf(forced).isCancelable)

        api.server.version["versionCode"] = "1.0.0"
        // Clears the forced prompt, so the null check below sees only this launch.
        ShadowDialog.reset()
        val splash = launch()
        Thread.sleep(300)
        assertEquals(LoginActivity::class.java.name, splash.next().component!!.className)
        assertNull(ShadowDialog.getLatestDialog())

        // With nothing newer offered, checkUpdate(true) reports by toast that the app is already
        // up to date.
        UpdateAppService(splash, UpdateAppService.defaultMode()).checkUpdate(true)
        waitUntil { ShadowToast.getTextOfLatestToast() == "当前已是最新版本" }

        // A pre-release suffix and a fourth version part both still count as newer than 1.0.0 and
        // bring up the prompt.
        listOf("1.0.1-rc", "1.0.1.5").forEach { version ->
            api.server.version["versionCode"] = version
            ShadowDialog.reset()
            UpdateAppService(splash, UpdateAppService.defaultMode()).checkUpdate(false)
            dialog()
        }
    }
}
