/*
 * Consecutive zero-based positions 0 to 3, named daily, weekly, monthly and yearly.
 */
package fensatec.myxteam.reminder;

public class FrequentlyTypeLoopPosition {
    public static final int  DAILY_0 = 0;
    public static final int  WEEKLY_1 = 1;
    public static final int  MONTHLY_2 = 2;
    public static final int  YEARLY_3 = 3;
}
