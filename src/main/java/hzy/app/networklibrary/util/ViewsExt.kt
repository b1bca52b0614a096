/*
 * Receiver forms of the layout helpers in Views.kt, each passing the view on as the first
 * argument.
 */
package hzy.app.networklibrary.util

import android.view.View

// The extension forms of Views.kt.

fun View.viewSetLayoutParamsWh(width: Int, height: Int) = viewSetLayoutParamsWh(this, width, height)

fun View.viewSetLayoutParamsMarginLinear(left: Int, top: Int, right: Int, bottom: Int) =
    viewSetLayoutParamsMarginLinear(this, left, top, right, bottom)
