/*
 * Builds one text tab per adapter page and keeps the highlighted tab in step with the pager both
 * ways: a tap sets the pager's page, and a page change re-selects the tab. setTabMode must be
 * called before setupWithViewPager, because the mode is read only while the tabs are built.
 */
package hzy.app.networklibrary.view.xtablayout;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Tabs over a pager: one per page title; a tap shows that page. Hidden for a single page. */
public class XTabLayout extends LinearLayout {
    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;

    private int tabMode = MODE_FIXED;

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabMode(int mode) {
        tabMode = mode;
    }

    public void setupWithViewPager(ViewPager pager) {
        // Clears tabs left from an earlier setup.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // With no adapter there are no tabs, and the bar is hidden.
        int count = adapter == null ? 0 : adapter.getCount();
        setVisibility(count > 1 ? VISIBLE : GONE);
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(24, 24, 24, 24);
            // The lambda needs an effectively final copy of the loop index.
            int page = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(page));
            // Fixed mode shares the width equally; scrollable mode lets each tab take its text's
            // width.
            addView(tab, tabMode == MODE_FIXED ? new LayoutParams(0, -2, 1f) : new LayoutParams(-2, -2));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Highlights the current page at once, because the listener fires only on later changes.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            // Every child is a TextView added above, so the cast holds; the selected tab gets the
            // highlight colour and the rest dark grey.
            tab.setSelected(i == position);
            ((TextView) tab).setTextColor(i == position ? Color.rgb(0xFF, 0x8C, 0x00) : Color.DKGRAY);
        }
    }
}
