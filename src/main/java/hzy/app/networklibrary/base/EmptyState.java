/*
 * One TextView, built on first use, covers the parent and shows a loading, no-data or error text,
 * and the error text can be tapped to retry. Every later state reuses that same view, and hide and
 * text both read it.
 */
package hzy.app.networklibrary.base;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** The loading, no-data and error-with-retry state shown over a screen or page. */
final class EmptyState {
    private final ViewGroup parent;
    private final Runnable retry;
    private TextView view;

    EmptyState(ViewGroup parent, Runnable retry) {
        this.parent = parent;
        this.retry = retry;
    }

    void loading() {
        show("加载中...", false);
    }

    void noData() {
        show("暂无数据", false);
    }

    void error(String msg) {
        show((msg == null || msg.isEmpty() ? "加载失败" : msg) + "，点击重试", true);
    }

    void hide() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /** The text shown, or null when hidden. */
    CharSequence text() {
        return view == null || view.getVisibility() != View.VISIBLE ? null : view.getText();
    }

    /**
     * Builds the view on first use and afterwards only swaps text and listener; states without
     * retry clear the listener, but the view stays clickable, so taps never reach what lies
     * beneath.
     */
    private void show(String text, boolean canRetry) {
        if (view == null) {
            view = new TextView(parent.getContext());
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(Color.WHITE);
            view.setTextColor(Color.DKGRAY);
            view.setClickable(true);
            // -1 by -1 is MATCH_PARENT in both directions, so the view covers the whole parent.
            parent.addView(view, new FrameLayout.LayoutParams(-1, -1));
        }
        view.setText(text);
        view.setVisibility(View.VISIBLE);
        // A retry tap first switches to the loading text, which clears this listener, so further
        // taps during the reload do nothing until the next error.
        view.setOnClickListener(canRetry ? v -> {
            loading();
            retry.run();
        } : null);
    }
}
