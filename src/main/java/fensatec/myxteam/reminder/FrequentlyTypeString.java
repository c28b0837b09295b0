/*
 * Text names for the six reminder types, and the same names collected in one array.
 */
package fensatec.myxteam.reminder;

public class FrequentlyTypeString {
    public static final String ONE_TIME_ONLY = "OnceTime";
    public static final String DAILY = "Daily";
    public static final String WEEKLY = "Weekly";
    public static final String MONTHLY = "Monthly";
    public static final String MONTHLY_RELATIVE_INTERVAL = "MonthlyRelative";
    public static final String YEARLY = "Yearly";

    /**
     * The order matches FrequentlyTypeInt from lowest bit to highest, so index 4 is
     * MonthlyRelative, whereas position 4 in FrequentlyTypePosition is yearly; the array is public
     * and not final.
     */
    public static String[] arrType = {
            ONE_TIME_ONLY,
            DAILY,
            WEEKLY,
            MONTHLY,
            MONTHLY_RELATIVE_INTERVAL,
            YEARLY };
}
