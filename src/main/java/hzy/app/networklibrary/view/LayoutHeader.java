/*
 * Builds a horizontal header in code: a back label on the left, a weighted middle column with the
 * title and a smaller line under it, and a right-hand label that starts invisible. The getters
 * hand out these labels so callers set their text, visibility and clicks themselves; only the back
 * label has a click action of its own.
 */
package hzy.app.networklibrary.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A screen's header: 返回 (closes the screen), the title with a second line under it, a text action on the right. */
public class LayoutHeader extends LinearLayout {
    private final TextView title;
    private final TextView titleBot;
    private final TextView fabiaoText;

    public LayoutHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        TextView back = text(context, "返回", 15);
        back.setOnClickListener(v -> {
            // The screen closes only when the view's context is an Activity; inside another
            // context wrapper the tap does nothing.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
        addView(back, new LayoutParams(-2, -2));
        LinearLayout middle = new LinearLayout(context);
        middle.setOrientation(VERTICAL);
        middle.setGravity(Gravity.CENTER);
        title = text(context, "", 17);
        titleBot = text(context, "", 12);
        middle.addView(title);
        middle.addView(titleBot);
        // Zero width with weight 1 lets the middle column fill whatever the two side labels leave.
        addView(middle, new LayoutParams(0, -2, 1f));
        fabiaoText = text(context, "", 15);
        // INVISIBLE rather than GONE keeps its space, so the middle does not shift when it is
        // shown.
        fabiaoText.setVisibility(INVISIBLE);
        addView(fabiaoText, new LayoutParams(-2, -2));
    }

    private static TextView text(Context context, String text, int sp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(Color.BLACK);
        // Padding is in pixels, not dp.
        view.setPadding(30, 24, 30, 24);
        return view;
    }

    public void setTitle(String text) {
        title.setText(text);
        title.setVisibility(VISIBLE);
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getTitleBot() {
        return titleBot;
    }

    public TextView getFabiaoText() {
        return fabiaoText;
    }
}
