/*
 * Consecutive zero-based positions 0 to 5 for six types; unlike FrequentlyTypeInt, these are
 * indexes and not bit flags.
 */
package fensatec.myxteam.reminder;

public class FrequentlyTypePosition {
    public static final int ONE_TIME_ONLY_0 = 0;
    public static final int DAILY_1 = 1;
    public static final int WEEKLY_2 = 2;
    public static final int MONTHLY_3 = 3;
    public static final int YEARLY_4 = 4;
    public static final int CUSTOM_5= 5;
}
