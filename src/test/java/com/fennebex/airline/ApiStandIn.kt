package com.fennebex.airline

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import apistub.ApiStubServer
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the API stand-in from stubs/ on a free loopback port for each test and points the app's
 * HTTP at it through the JVM's proxy settings, as the README says.
 */
class ApiStandIn : ExternalResource() {
    val outbox: File = File.createTempFile("sms", ".txt")
    lateinit var server: ApiStubServer

    override fun before() {
        server = ApiStubServer(File("stubs/apistub/store.json"), outbox)
        val port = server.start(0)
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", port.toString())
    }

    override fun after() {
        server.stop()
        outbox.delete()
    }

    /** The code in the last SMS that the stand-in sent to this phone. */
    fun lastCode(mobile: String): String =
            outbox.readLines().last { it.startsWith("$mobile ") }.substringAfter(' ')
}

/** Runs the main looper until the condition holds, while answers arrive from the stand-in. */
fun waitUntil(condition: () -> Boolean) {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(25)
    }
    fail("condition not reached")
}

fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS)

/** The activity asked for this one permission; the user allows it: the system grants it and delivers the request's result. */
fun allowPermission(activity: Activity, permission: String) {
    val request = shadowOf(activity).nextStartedActivityForResult.intent
    val names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
    assertEquals(permission, names.single())
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*names)
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(names.size) { PackageManager.PERMISSION_GRANTED }))
}
