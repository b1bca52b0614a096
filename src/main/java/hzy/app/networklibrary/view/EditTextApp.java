/*
 * A text field that adds nothing to AppCompatEditText; both constructors pass straight through,
 * the two-argument one serving XML inflation.
 */
package hzy.app.networklibrary.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/** The app's text field. */
public class EditTextApp extends AppCompatEditText {
    public EditTextApp(Context context) {
        super(context);
    }

    public EditTextApp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
