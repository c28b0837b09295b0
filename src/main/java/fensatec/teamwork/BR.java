/*
 * Holds a single binding id constant, _all, fixed at zero.
 */
package fensatec.teamwork;

public class BR {
  public static final int _all = 0;
}
