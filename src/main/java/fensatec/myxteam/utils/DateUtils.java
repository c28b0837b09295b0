package fensatec.myxteam.utils;

import android.content.Context;

import fensatec.myxteam.reminder.FrequentlyRelativeInterval;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Weekday and week-of-month values of a date in the forms the reminder settings send.
 */
public class DateUtils {

    /**
     * The weekday as one bit of the weekly day mask: Sunday 1, Monday 2, ... Saturday 64.
     */
    public static int getDayByWeek(Calendar calendar) {
        // DAY_OF_WEEK runs 1 (Sunday) to 7, so the shift gives 1 to 64; Wednesday is 4, giving 1
        // << 3 = 8.
        return 1 << (calendar.get(Calendar.DAY_OF_WEEK) - 1);
    }

    /**
     * The weekday for a monthly relative reminder: Sunday 1 ... Saturday 7.
     */
    public static int getDayByMonth(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * The week of the month as a FrequentlyRelativeInterval flag; days 29 to 31 count as the last week.
     */
    public static int getWeekOfMonth(Calendar calendar, Context context) {
        // Days 1-7 give 0, 8-14 give 1, 15-21 give 2, 22-28 give 3, and 29-31 give 4, which falls
        // to LAST.
        switch ((calendar.get(Calendar.DAY_OF_MONTH) - 1) / 7) {
            case 0:
                return FrequentlyRelativeInterval.FIRST;
            case 1:
                return FrequentlyRelativeInterval.SECOND;
            case 2:
                return FrequentlyRelativeInterval.THIRD;
            case 3:
                return FrequentlyRelativeInterval.FOURTH;
            default:
                return FrequentlyRelativeInterval.LAST;
        }
    }

    /**
     * The weekday name in the app's language.
     */
    public static String getDayOfDate(Calendar calendar, Context context) {
        // The locale comes from the resources configuration, so the name follows the app's
        // language instead of the default locale.
        return new SimpleDateFormat("EEEE", context.getResources().getConfiguration().locale).format(calendar.getTime());
    }
}
