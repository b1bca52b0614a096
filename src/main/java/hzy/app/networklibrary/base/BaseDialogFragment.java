/*
 * Holds one confirm listener for subclasses to call. The getter returns null until one is set, and
 * setting a new one replaces the old.
 */
package hzy.app.networklibrary.base;

import android.support.v4.app.DialogFragment;

/** Base of the app's dialogs; the listener hears the confirm button. */
public class BaseDialogFragment extends DialogFragment {

    public interface OnDismissListener {
        void onConfirmClick();
    }

    private OnDismissListener mOnDismissListener;

    public OnDismissListener getMOnDismissListener() {
        return mOnDismissListener;
    }

    public void setMOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }
}
