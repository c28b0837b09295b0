package fensatec.myxteam.reminder;

/**
 * Bit flags; 1 << 1 is skipped, so the values run 1, 4, 8, 16, 32, 64.
 */
public class FrequentlyTypeInt {
    public static final int ONE_TIME_ONLY = (1); // 000001b one time only
    public static final int DAILY = (1 << 2); // 000100b Daily
    public static final int WEEKLY = (1 << 3); // 001000b Weekly
    public static final int MONTHLY = (1 << 4);// 010000b Monthly
    public static final int MONTHLY_RELATIVE_INTERVAL = (1 << 5);// 100000b Monthly relative interval
    public static final int YEARLY = (1 << 6);// 1000000 Yearly
}
