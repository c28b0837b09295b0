/*
 * Scans a string for each chosen AutoLinkMode pattern and wraps every match in a TouchableSpan.
 * The spans hand the matched mode and text to one shared listener when tapped. The kinds to link
 * must be added before setAutoLinkText is called, because spans are built only there. The listener
 * and the underline flag are read when a link is tapped or drawn, so they take effect even if set
 * later.
 */
package fensatec.myxteam.autolink;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.EnumSet;
import java.util.regex.Matcher;

/**
 * TextView whose text parts matching its auto-link modes are clickable links.
 */
public class CustomTextViewLink extends TextView {
    /**
     * Receives the kind of link and its text, with no-break spaces turned back into plain spaces.
     */
    public interface AutoLinkOnClickListener {
        void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText);
    }

    /**
     * An EnumSet iterates in the enum's declaration order, not in the order kinds were added. So
     * MENTION is always tried before EMAIL, and TASK before URL, whatever order the caller used.
     */
    private final EnumSet<AutoLinkMode> modes = EnumSet.noneOf(AutoLinkMode.class);
    private AutoLinkOnClickListener autoLinkOnClickListener;
    private boolean underLine = true;

    public CustomTextViewLink(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adding a kind twice has no effect.
     */
    public void addAutoLinkMode(AutoLinkMode... autoLinkModes) {
        Collections.addAll(modes, autoLinkModes);
    }

    public void setAutoLinkOnClickListener(AutoLinkOnClickListener autoLinkOnClickListener) {
        this.autoLinkOnClickListener = autoLinkOnClickListener;
    }

    public void disableUnderLine() {
        underLine = false;
    }

    public void setAutoLinkText(String text) {
        SpannableString spannable = new SpannableString(text);
        String plain = spannable.toString();
        // A later kind's match that overlaps an earlier kind's link is dropped in addLink. For
        // example, a Task URL is linked as TASK and its URL match is skipped.
        for (AutoLinkMode mode : modes) {
            Matcher matcher = mode.pattern.matcher(plain);
            while (matcher.find()) {
                addLink(spannable, mode, matcher.start(), matcher.end());
            }
        }
        // TextView only delivers clicks to clickable spans through a movement method, and
        // TouchableSpan's pressed shading relies on this one.
        setMovementMethod(new LinkTouchMovementMethod());
        setText(spannable);
    }

    private void addLink(SpannableString spannable, final AutoLinkMode mode, int start, int end) {
        // getSpans returns every link span overlapping start..end. Any overlap, even a partial
        // one, makes the whole new match unlinked.
        if (spannable.getSpans(start, end, TouchableSpan.class).length > 0) {
            return;
        }
        // A mentioned name's no-break spaces are plain spaces again for the listener.
        final String matchedText = spannable.subSequence(start, end).toString().replace('\u00A0', ' ');
        spannable.setSpan(new TouchableSpan() {
            @Override
            public void onClick(View widget) {
                // With no listener set, tapping a link does nothing.
                if (autoLinkOnClickListener != null) {
                    autoLinkOnClickListener.onAutoLinkTextClick(mode, matchedText);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(underLine);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
