package com.rockerhieu.emojicon.controllink;

/**
 * The span AccurateMovementMethod presses and clicks; it behaves as the autolink one.
 */
public abstract class TouchableSpan extends fensatec.myxteam.autolink.TouchableSpan {
}
