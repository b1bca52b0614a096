/*
 * Formats each date as month-day and hour-minute and hands the rows to OptionsPickerView; the
 * picked row index maps back to the matching Date in times.
 */
package hzy.app.pickerview.wheelview;

import android.content.Context;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
        // The format leaves out the year and uses the 24-hour clock.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        List<String> rows = new ArrayList<>();
        for (Date time : times) {
            rows.add(format.format(time));
        }
        // Row i in rows stands for times.get(i), which is why the index lookup is valid; the view
        // is again passed as null.
        new OptionsPickerView(context, title, rows, selectedIndex,
                (options1, options2, options3, options4, v) -> listener.onTimeSelect(times.get(options1), null)).show();
    }
}
