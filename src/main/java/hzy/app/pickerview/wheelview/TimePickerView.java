package hzy.app.pickerview.wheelview;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** A list of times ("MM-dd HH:mm") in a plain dialog; picking a row reports that time. */
public class TimePickerView {
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final Context context;
    private final String title;
    private final List<Date> times;
    private final int selectedIndex;
    private final OnTimeSelectListener listener;

    public TimePickerView(Context context, String title, List<Date> times, int selectedIndex,
                          OnTimeSelectListener listener) {
        this.context = context;
        this.title = title;
        this.times = times;
        this.selectedIndex = selectedIndex;
        this.listener = listener;
    }

    public void show() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        String[] rows = new String[times.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = format.format(times.get(i));
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(rows, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onTimeSelect(times.get(which), null);
                    }
                })
                .show();
    }
}
