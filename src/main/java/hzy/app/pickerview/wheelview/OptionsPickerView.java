/*
 * Keeps a title, rows, the index to pre-check and a listener, and builds a new AlertDialog on each
 * call to show. TimePickerView reuses it for its formatted time rows.
 */
package hzy.app.pickerview.wheelview;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.util.List;

/** A list of strings in a plain dialog; picking row i reports options1 = i. */
public class OptionsPickerView {
    public interface OnOptionsSelectListener {
        /**
         * Only options1 carries the row; this class always passes 0 for the others and null for v.
         */
        void onOptionsSelect(int options1, int options2, int options3, int options4, View v);
    }

    private final Context context;
    private final String title;
    private final List<String> items;
    private final int selectedIndex;
    private final OnOptionsSelectListener listener;

    public OptionsPickerView(Context context, String title, List<String> items, int selectedIndex,
                             OnOptionsSelectListener listener) {
        this.context = context;
        this.title = title;
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.listener = listener;
    }

    public void show() {
        // An index outside the list, such as -1, shows no row checked rather than failing.
        int checked = selectedIndex >= 0 && selectedIndex < items.size() ? selectedIndex : -1;
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items.toArray(new String[0]), checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A tap both closes the dialog and reports the row, so there is no confirm
                        // button.
                        dialog.dismiss();
                        listener.onOptionsSelect(which, 0, 0, 0, null);
                    }
                })
                .show();
    }
}
