package hzy.app.networklibrary.util

import android.content.Context

// The extension forms of the settings in Prefs.kt.

fun Context.getUserId(): Int = getUserId(this)

fun Context.getCityLocation(): String = getCityLocation(this)

fun Context.getLatitude(): Double = getLatitude(this)

fun Context.getLongitude(): Double = getLongitude(this)
