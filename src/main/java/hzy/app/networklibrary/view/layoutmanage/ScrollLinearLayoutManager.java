/*
 * A LinearLayoutManager with the default vertical orientation and no changes of its own.
 */
package hzy.app.networklibrary.view.layoutmanage;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/** The app's list layout. */
public class ScrollLinearLayoutManager extends LinearLayoutManager {
    public ScrollLinearLayoutManager(Context context) {
        super(context);
    }
}
