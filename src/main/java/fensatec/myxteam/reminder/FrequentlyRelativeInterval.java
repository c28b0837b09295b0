/*
 * Single-bit flags FIRST through LAST that can be OR-ed together; UNUSED sets no bit.
 */
package fensatec.myxteam.reminder;

public class FrequentlyRelativeInterval {
    public static final int UNUSED = 0;
    public static final int FIRST = 1; // 001b
    public static final int SECOND = 1<<1; // 010b
    public static final int THIRD = 1<<2;// 100b
    public static final int FOURTH = 1<<3; // 1000b
    public static final int LAST = 1<<4; // 10000b
}
