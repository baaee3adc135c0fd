package com.bumptech.glide

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import app.voice.QuotaManager
import java.io.File
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.TimeZone

/**
 * Device details for event and device reports (name left by the shrinker): h model, p OS version,
 * f app version, o/n screen width/height, m network type, i carrier, k time zone, j local IPv4,
 * q the device udid, t whether a live recording of the note is stored.
 */
object f_2 {
    fun h(): String = Build.MODEL

    fun p(): String = Build.VERSION.RELEASE

    fun f(context: Context): String? =
        try { context.packageManager.getPackageInfo(context.packageName, 0).versionName } catch (e: Exception) { null }

    fun o(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun n(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun m(context: Context): String =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo?.typeName ?: "NONE"

    fun i(context: Context): String? =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName

    fun k(): String = TimeZone.getDefault().id

    fun j(): String? = try {
        NetworkInterface.getNetworkInterfaces()?.toList()?.flatMap { it.inetAddresses.toList() }
            ?.firstOrNull { !it.isLoopbackAddress && it is Inet4Address }?.hostAddress
    } catch (e: Exception) { null }

    fun q(context: Context): String = QuotaManager(context).getDeviceId()

    fun t(context: Context, noteId: String): Boolean =
        File(File(context.getExternalFilesDir(null), "recordings"), "realtime_recording_$noteId.m4a").let { it.exists() && it.length() > 0 }
}
