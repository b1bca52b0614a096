/*
 * Receiver forms that forward to the same-named functions of Prefs.kt, so ctx.getLatitude() and
 * getLatitude(ctx) read the same key.
 */
package hzy.app.networklibrary.util

import android.content.Context

// The extension forms of the settings in Prefs.kt. (ctx.getUserId() has none: Android's own hidden
// Context.getUserId() would win over it, so the callers use getUserId(ctx).)

fun Context.getCityLocation(): String = getCityLocation(this)

fun Context.getLatitude(): Double = getLatitude(this)

fun Context.getLongitude(): Double = getLongitude(this)
