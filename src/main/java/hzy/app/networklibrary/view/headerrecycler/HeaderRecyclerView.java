/*
 * A RecyclerView subclass with no behaviour of its own; only the constructor used for XML
 * inflation is given.
 */
package hzy.app.networklibrary.view.headerrecycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** The app's list view. */
public class HeaderRecyclerView extends RecyclerView {
    public HeaderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
