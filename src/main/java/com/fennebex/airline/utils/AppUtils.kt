/*
 * Reads app metadata from the PackageManager, compares dotted version strings, works out the
 * distribution channel and builds the download address for a version. getChannel tries the Walle
 * channel reader first and then falls back to manifest meta-data. That meta-data key is the same
 * one getChannelFromApk uses as a prefix for archive entry names. getDownloadUrl puts the channel
 * from getChannel into the file name. Lookup failures are logged, and a default value is returned.
 */
package com.fennebex.airline.utils

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import com.meituan.android.walle.WalleChannelReader
import es.dmoral.toasty.Toasty
import java.io.IOException
import java.util.StringTokenizer
import java.util.zip.ZipFile

object AppUtils {
    private const val TAG = "AppUtils"

    fun getAppName(context: Context): String? {
        var appName: String? = null
        val packageManager = context.packageManager
        try {
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            // labelRes is a string resource id, which context.resources resolves into the label
            // text.
            val labelRes = packageInfo.applicationInfo.labelRes
            appName = context.resources.getString(labelRes)
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "error: getAppName: NameNotFoundException", e)
        }

        return appName
    }

    fun getVersionName(context: Context?): String {
        // Stays empty when the context is null or the package lookup fails.
        var versionName = ""//版本名默认为空
        if (context != null) {
            try {
                versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e(TAG, "error: " + e.message, e)
            }
        }

        return versionName
    }

    fun getVersionCode(context: Context): Int {
        var versionCode = 0//版本号默认为0
        try {
            // Only NameNotFoundException falls back to the default of 0.
            versionCode = context.packageManager?.getPackageInfo(context.packageName, 0)?.versionCode!!
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "error: " + e.message, e)
        }

        return versionCode
    }

    //判断是不是新版本
    fun isNewerVersion(localVersion: String, remoteVersion: String?): Boolean {
        // A null, empty or whitespace-only remote version never counts as newer.
        if (remoteVersion.isNullOrBlank()) return false
        // Missing segments stay 0, so "1.2" compares as 1.2.0; only the first three segments and
        // each one's leading digits count. The first differing segment decides: "1.3.0" is newer
        // than "1.2.10".
        val remoteScores = parseVersionParts(remoteVersion)
        val localScores = parseVersionParts(localVersion)
        // Equal in all three positions returns false. Example: local "2.0.1" gives [2,0,1] and
        // remote "2.0" gives [2,0,0], so position 2 decides and the result is false.
        for (i in remoteScores.indices) {
            if (remoteScores[i] > localScores[i]) {
                return true
            } else if (remoteScores[i] < localScores[i]) {
                return false
            }

        }
        return false
    }

    //版本号分段
    private fun parseVersionParts(s: String): IntArray {
        var x = 0
        val result = IntArray(3)
        val st = StringTokenizer(s, ".")
        // Segments after the third are ignored. StringTokenizer skips empty tokens, so "1..2"
        // parses as [1,2,0].
        while (st.hasMoreElements() && x < result.size) {
            val token = st.nextToken()
            // "3beta" scores 3. "rc1" has no leading digits and scores 0, as does a digit run too
            // long for an Int.
            val score = token.takeWhile { it.isDigit() }.toIntOrNull() ?: 0
            result[x++] = score
        }
        return result
    }

    private val channelMetaKey = "BUGLY_APP_CHANNEL"

    fun getChannelFromApk(context: Context): String {
        // sourceDir is the installed APK, which is opened as a zip so its entry names can be
        // scanned.
        val sourceDir = context.applicationInfo.sourceDir
        val startChar = "META-INF/" + channelMetaKey
        var file: ZipFile? = null
        var firstMatchRoute = ""
        try {
            file = ZipFile(sourceDir)
            val entries = file.entries()
            // Scans in archive order and stops at the first entry with the prefix.
            while (entries.hasMoreElements()) {
                val entry = entries.nextElement()
                val archiveName = entry.name
                if (archiveName.startsWith(startChar)) {   //以这个开头的文件是我们自定义的渠道信息文件，我们只要找到这个文件，就能知道渠道标志了
                    firstMatchRoute = archiveName
                    break
                }
            }
        } catch (e: IOException) {
            Log.e(TAG, "getChannelFromManifest: ", e)
        } finally {
            // Runs on success and on IOException so the zip file is closed either way.
            try {
                file?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        //获取
        // Channel is everything after the key and the underscore that follows it in that entry
        // name. With no matching entry, the result is "debug".
        val channel = firstMatchRoute.substringAfter(startChar + "_", "")
        // An entry that starts with the prefix but lacks the following underscore also gives an
        // empty channel, and therefore "debug".
        return if (TextUtils.isEmpty(channel)) {
            "debug"
        } else channel
    }

    fun getChannel(context: Context?): String? {
        // This initial value is returned only when the context is null.
        var channel: String? = "OFFICAIL"
        if (context != null) {
            channel = WalleChannelReader.getChannel(context.applicationContext)
            // Falls back to manifest meta-data when Walle returns null or a blank string. If the
            // key is missing from the meta-data, getString can return null.
            if (channel.isNullOrBlank()) {
                try {
                    val app = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                    channel = app.metaData.getString(channelMetaKey)
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                    // Fixed value used only when the package lookup fails.
                    channel = "SLLSJZSAPP"
                }
            }
        }
        return channel
    }


    fun getDownloadUrl(context: Context?, version: String?): String {
        // A missing version shows a toast when a context is available and returns an empty string,
        // which callers must check for.
        if (version.isNullOrBlank()) {
            if (context != null) {
                Toasty.normal(context, "未获取到版本").show()
            }
            return ""
        }
        return "https://app.downloads.example/download/airline_" + getChannel(context) + "_" + version + ".apk"
    }

    fun removeNonDigits(str: String): String {
        val pattern = "[^0-9]"
        // Deletes every character that is not an ASCII digit. Example: "v1.2.3" becomes "123".
        val p = Regex(pattern)
        return p.replace(str, "").trim()
    }
}
