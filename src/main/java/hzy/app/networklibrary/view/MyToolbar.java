/*
 * A plain FrameLayout with no behaviour of its own; its size comes from its layout params.
 */
package hzy.app.networklibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The map page's bar, sized in code. */
public class MyToolbar extends FrameLayout {
    public MyToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
