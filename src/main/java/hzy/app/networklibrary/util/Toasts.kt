/*
 * Short toasts that show nothing for a null or empty text, so callers can pass an answer's msg
 * without checking it.
 */
package hzy.app.networklibrary.util

import android.content.Context
import android.view.Gravity
import android.widget.Toast

fun showToast(ctx: Context, text: String?) {
    if (!text.isNullOrEmpty()) {
        Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show()
    }
}

fun showToastCenterText(ctx: Context, text: String?) {
    if (!text.isNullOrEmpty()) {
        val toast = Toast.makeText(ctx, text, Toast.LENGTH_SHORT)
        // Centered on screen with no offset.
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
