/* Stand-in for Google Analytics' Tracker (play-services-analytics-impl is not served); only a field's type. */
package com.google.android.gms.analytics;

/**
 * This stub is empty, unlike the library's Tracker.
 */
public class Tracker {
}
