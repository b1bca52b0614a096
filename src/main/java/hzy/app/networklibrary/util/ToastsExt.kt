/*
 * Receiver forms that forward to the two functions of Toasts.kt.
 */
package hzy.app.networklibrary.util

import android.content.Context

// The extension forms of Toasts.kt.

fun Context.showToast(text: String?) = showToast(this, text)

fun Context.showToastCenterText(text: String?) = showToastCenterText(this, text)
