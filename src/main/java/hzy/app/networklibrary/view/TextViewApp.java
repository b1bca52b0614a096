/*
 * A text view that adds nothing to AppCompatTextView; the constructors pass straight through, the
 * two-argument one serving XML inflation.
 */
package hzy.app.networklibrary.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/** The app's text view. */
public class TextViewApp extends AppCompatTextView {
    public TextViewApp(Context context) {
        super(context);
    }

    public TextViewApp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
