/*
 * Context extensions that read the app version name, a Wi-Fi MAC address without colons, and the
 * package channel. The channel getter tries the channel embedded by Walle first, then an
 * application meta-data entry, then a fixed literal.
 */
package com.fennebex.airline.expand

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import com.meituan.android.walle.WalleChannelReader

/**
 * @return 程序版本名
 */
val Context.appVersionName: String
    get() =
        packageManager.getPackageInfo(packageName, 0).versionName


/**
 * @return 去掉冒号的WiFi MAC地址
 */
@SuppressLint("WifiManagerLeak")
fun Context.getDeviceId(): String {
    val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    try {
        // 读取设备号 结果不参与返回值
        if (tm.deviceId.isNullOrBlank()) {
            tm.deviceId
        }
    } catch (e: Exception) {
    } catch (error: Throwable) {
    }

    val wifiManager = getSystemService(Context.WIFI_SERVICE) as WifiManager
    val wifiInfo = wifiManager.connectionInfo
    val macAddress = wifiInfo.macAddress
    // For example, "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
    return macAddress.replace(":", "")
}

/**
 * @return 包的渠道号
 */
val Context.channel: String
    get() =
        WalleChannelReader.getChannel(applicationContext).takeUnless { it.isNullOrEmpty() } ?: run {
            // Reached only when Walle returns null or empty; a missing meta-data value falls
            // through to the literal default.
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                    .metaData.getString("BUGLY_APP_CHANNEL")
        } ?: "SLLSJZSAPP"
