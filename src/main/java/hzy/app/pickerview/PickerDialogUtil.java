/*
 * Adapts picker calls to the plain list dialogs in wheelview. Strings pass straight to
 * OptionsPickerView, while times are first expanded into dates at half-hour steps and the row to
 * pre-check is found. Neither picker is shown here; the caller calls show.
 */
package hzy.app.pickerview;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import hzy.app.pickerview.wheelview.OptionsPickerView;
import hzy.app.pickerview.wheelview.TimePickerView;

/** Builds the string and time pickers as plain list dialogs. */
public final class PickerDialogUtil {
    private static final int STEP_MINUTES = 30;
    private static final int MAX_ROWS = 48;

    private PickerDialogUtil() {
    }

    /** colorRes (the wheel's button colour) has no use in a plain list dialog. */
    public static OptionsPickerView initStringPickerView(Context context, int selectedIndex, ArrayList<String> items,
                                                         OptionsPickerView.OnOptionsSelectListener listener,
                                                         String title, int colorRes) {
        return new OptionsPickerView(context, title, items, selectedIndex, listener);
    }

    /**
     * Rows: the start minute, then every half hour up to end (at most 48 rows). An end less than
     * half an hour after start (as when both are "now") means the next 24 hours.
     */
    public static TimePickerView initTimePickViewWithHourMinute(Context context, TimePickerView.OnTimeSelectListener listener,
                                                                Calendar selected, Calendar start, Calendar end,
                                                                String title) {
        // Works on a clone so start is not moved, and drops seconds and milliseconds so rows fall
        // on whole minutes.
        Calendar cursor = (Calendar) start.clone();
        cursor.set(Calendar.SECOND, 0);
        cursor.set(Calendar.MILLISECOND, 0);
        long last = end.getTimeInMillis();
        // Example: start and end both at 10:17 give a last time of 10:17 on the next day.
        if (last < cursor.getTimeInMillis() + STEP_MINUTES * 60 * 1000L) {
            last = cursor.getTimeInMillis() + 24L * 60 * 60 * 1000;
        }
        List<Date> times = new ArrayList<>();
        times.add(cursor.getTime());
        int minute = cursor.get(Calendar.MINUTE);
        // Rounds up to the next half hour, so the first row is never repeated: 10:17 adds 13
        // minutes to reach 10:30, and 10:30 adds a full 30 to reach 11:00.
        cursor.add(Calendar.MINUTE, STEP_MINUTES - minute % STEP_MINUTES);
        // In the 24-hour case 10:17 is followed by 10:30 and 46 more rows, so the cap stops the
        // list at 9:30 on the next day.
        while (times.size() < MAX_ROWS && cursor.getTimeInMillis() <= last) {
            times.add(cursor.getTime());
            cursor.add(Calendar.MINUTE, STEP_MINUTES);
        }
        // The first row at or after selected is checked.
        int checked = -1;
        // If every row is before selected, checked stays -1 and no row is pre-checked.
        for (int i = 0; i < times.size() && checked < 0; i++) {
            if (times.get(i).getTime() >= selected.getTimeInMillis()) {
                checked = i;
            }
        }
        return new TimePickerView(context, title, times, checked, listener);
    }
}
