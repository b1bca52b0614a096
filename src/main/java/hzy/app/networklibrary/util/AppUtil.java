/*
 * Static helpers in a final class that is never instantiated. The display size and the last click
 * time are static state shared by every caller, so getDisplayW and getDisplayH return 0 until
 * initDisplay has run. The immersion helpers color the status bar and size a spacer view to match
 * its height.
 */
package hzy.app.networklibrary.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Common helpers: prices, sizes, the screen, phone, clipboard, input. */
public final class AppUtil {

    public static final String RMBTip = "¥";
    /**
     * Public and static, so every writer changes them for all readers.
     */
    public static int displayW;
    public static int displayH;
    private static long lastClickTime;

    private AppUtil() {
    }

    public static String getRMBTip() {
        return RMBTip;
    }

    /** Keeps the screen size; BaseActivity calls it on every screen start. */
    public static void initDisplay(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        displayW = metrics.widthPixels;
        displayH = metrics.heightPixels;
    }

    public static int getDisplayW() {
        return displayW;
    }

    public static int getDisplayH() {
        return displayH;
    }

    /** True for a second click within 500 ms of the last one. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // lastClickTime 0 means there was no earlier click, so the first call is never fast. Every
        // call records its time, even a fast one: clicks at 1000, 1400 and 1800 ms give false,
        // true, true.
        boolean fast = lastClickTime != 0 && now >= lastClickTime && now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    /** At most two decimals, no trailing zeros, no grouping: 12.50 gives "12.5", 3.0 gives "3". */
    public static String formatPrice(double price) {
        // After rounding to two decimals half up, stripTrailingZeros can leave an exponent, for
        // example 1000.00 becomes 1E+3, which toPlainString prints as "1000".
        return new BigDecimal(price).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static String formatPriceWithRmb(double price) {
        return RMBTip + formatPrice(price);
    }

    public static int dp2px(float dp) {
        // Uses the system density rather than a context's, and adds 0.5 before the cast to round
        // to the nearest pixel: 10 dp at density 2.75 is 27.5 + 0.5, giving 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusHeight(Context context) {
        // Looks up the framework's status_bar_height dimension by name; 0 when it is not found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void callPhoneToActivity(Context context, String phone) {
        if (phone == null || phone.isEmpty()) {
            Toast.makeText(context, "暂无电话号码", Toast.LENGTH_SHORT).show();
            return;
        }
        // NEW_TASK lets this start from a context that is not an Activity; ACTION_DIAL only opens
        // the dialer with the number, so no call permission is needed.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void copy(Context context, String text, String toast) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the clipboard's primary clip; "text" is only the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }

    public static void hideInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token, so nothing is hidden.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Decimal input of at most maxLength characters. */
    public static void setFloatEdittext(EditText edit, int maxLength) {
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // setFilters replaces every filter the field had, so any earlier length limit or other
        // filter is dropped.
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /** Digits only, at most maxLength. */
    public static void setNumberEdittext(EditText edit, int maxLength) {
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Shortcut with a transparent color and dark icons.
     */
    public static void setFullScreenAndMarginImmersion(ImmersionBar bar, Activity activity, View statusView, boolean fullScreen, boolean margin) {
        setFullScreenAndMarginImmersion(bar, activity, statusView, fullScreen, margin, android.R.color.transparent, true);
    }

    /**
     * Draws the screen under a status bar of colorRes and gives statusView the status bar's height,
     * so the content starts below it. darkFont picks dark status bar icons.
     */
    public static void setFullScreenAndMarginImmersion(ImmersionBar bar, Activity activity, View statusView, boolean fullScreen,
                                                       boolean margin, int colorRes, boolean darkFont) {
        if (bar != null) {
            // Full screen forces a transparent bar so the content shows through it; init applies
            // the chained settings.
            bar.statusBarColor(fullScreen ? android.R.color.transparent : colorRes).statusBarDarkFont(darkFont).init();
        }
        if (statusView != null) {
            statusView.setBackgroundColor(ContextCompat.getColor(activity, colorRes));
            // margin false gives the spacer a height of 0, which collapses it; width -1 is
            // MATCH_PARENT.
            ViewsKt.viewSetLayoutParamsWh(statusView, -1, margin ? getStatusHeight(activity) : 0);
        }
    }

    /** allText with every occurrence of key in colorRes. */
    public static CharSequence putStrSearch(Context context, String key, String allText, int colorRes, boolean all) {
        SpannableString text = new SpannableString(allText);
        // An empty key matches at every index without ever advancing, so the loop below would
        // never end; the plain text is returned instead.
        if (key == null || key.isEmpty()) {
            return text;
        }
        int color = ContextCompat.getColor(context, colorRes);
        // With all false the loop stops after the first match. With all true the search resumes
        // after each match, so matches never overlap: key "aa" in "aaaa" colors 0–2 and 2–4.
        for (int i = allText.indexOf(key); i >= 0; i = all ? allText.indexOf(key, i + key.length()) : -1) {
            text.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /** Measures, lays out and draws a view that has no parent into a bitmap. */
    public static Bitmap loadBitmapFromView(View view) {
        // UNSPECIFIED lets the view take the size it wants, since a view with no parent is given
        // none.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // At least 1 px each way, because createBitmap throws on a zero width or height.
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        // layout must follow measure and come before draw, or the view and its children have no
        // bounds to draw in.
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
