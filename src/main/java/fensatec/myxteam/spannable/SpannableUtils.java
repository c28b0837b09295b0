/*
 * Keeps a SpannableString mirror of an EditText's text, adds style, color, click and link spans to
 * it, and writes it back into the field. drawAllSpans finds four kinds of bracketed tokens by
 * regex and gives each kind its own background color. deleteWord removes a whole token when the
 * deleted position falls inside it, then redraws. The span setters change only the mirror, so
 * their effect appears once onTextChange runs, which drawSpans and deleteWord both do.
 */
package fensatec.myxteam.spannable;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fensatec.myxteam.utils.MyUtils;
import fensatec.teamwork.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpannableUtils {
    /**
     * The working copy is replaced wholesale by drawSpans and deleteWord. Spans added through the
     * setters are lost at that point unless they were already written into the field.
     */
    SpannableString spannable = null;
    Context context;
    EditText editText;
    /**
     * These hold color resource ids, not color values, and are resolved through ContextCompat
     * where they are used.
     */
    public int assigneeColor = R.color.material_light_blue_300;
    public int followerColor = R.color.material_green_300;
    public int dateColor = R.color.material_red_300;
    public int tagColor = R.color.material_orange_300;

    public SpannableUtils(final EditText editText) {
        spannable = new SpannableString(editText.getText());
        this.editText = editText;
        this.context = editText.getContext();
    }

    /**
     * Writes the mirror into the field and then places the cursor after the last character.
     */
    private void onTextChange() {
        editText.setText(spannable, TextView.BufferType.SPANNABLE);
        editText.invalidate();
        editText.setSelection(spannable.length());
    }

    //<editor-fold desc="Style">
    public void setBoldStyle(int start, int end) {
        spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
    }

    public void setItalicStyle(int start, int end) {
        spannable.setSpan(new StyleSpan(Typeface.ITALIC), start, end, 0);
    }

    public void setUnderlineStyle(int start, int end) {
        spannable.setSpan(new UnderlineSpan(), start, end, 0);
    }

    public void setStrikeThoughStyle(int start, int end) {
        spannable.setSpan(new StrikethroughSpan(), start, end, 0);
    }
    //</editor-fold>

    //<editor-fold desc="Color">
    public void setForegroundStyle(int start, int end, int resource) {
        int color = ContextCompat.getColor(context, resource);
        spannable.setSpan(new ForegroundColorSpan(color), start, end, 0);
    }

    public void setBackgroundStyle(int start, int end, int resource) {
        int color = ContextCompat.getColor(context, resource);
        spannable.setSpan(new BackgroundColorSpan(color), start, end, 0);
    }

    public void setBackgroundPaddingStyle(int start, int end, int resource) {
        spannable.setSpan(new RoundedBackgroundSpan(context, resource, R.color.black), start, end, 0);
    }

    //</editor-fold>
    public void setClickStyle(int start, int end, int resource) {
        ClickableSpan spanItem = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                MyUtils.showToast(context, "click");
            }
        };
        spannable.setSpan(spanItem, start, end, 0);
        // A ClickableSpan receives taps only when the field uses LinkMovementMethod, so that
        // method is installed here.
        editText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setUrlStyle(String url, int start, int end, int resource) {
        URLSpan urlSpan = new URLSpan(url) {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the span's URL with an ACTION_VIEW intent started from the field's
                // context.
                intent.setData(Uri.parse(getURL()));
                context.startActivity(intent);
            }
        };
        spannable.setSpan(urlSpan, start, end, 0);
    }

    /**
     * Copies the current field text, including the spans already in it, and first strips rounded
     * spans of this color so repeated calls don't stack. It then marks every match; color is a
     * resource id.
     */
    public void drawSpans(String regex, int color) {
        spannable = new SpannableString(editText.getText());
        removeSpan(color);
        Pattern p = Pattern.compile(regex, Pattern.MULTILINE);
        // Offsets found in the field text line up with the mirror because the mirror was copied
        // from that text just above.
        Matcher m = p.matcher(editText.getText());
        while (m.find()) {
            setBackgroundPaddingStyle(m.start(), m.end(), color);
        }
        onTextChange();
    }

    public void removeSpan(int resource) {
        // Compares against the resolved color, so only spans of this token kind are removed and
        // the other kinds stay.
        int color = ContextCompat.getColor(context, resource);
        int max = editText.getText().length();
        RoundedBackgroundSpan[] r = spannable.getSpans(0, max, RoundedBackgroundSpan.class);
        for (RoundedBackgroundSpan o : r) {
            if (o.getBackgroundColor() == color) {
                spannable.removeSpan(o);
            }
        }
    }

    /**
     * Tries the +, @, ! and # patterns in that order and stops at the first one that removes a
     * token.
     */
    public void deleteWord(String content, int positionDeleted) {
        boolean isDeleted = false;
        if (!isDeleted) isDeleted = deleteWord(content, positionDeleted, "\\+\\[([\\s\\S\\d -_][^\\[]+)\\]");
        if (!isDeleted) isDeleted = deleteWord(content, positionDeleted, "@\\[([\\s\\S\\d -_][^\\[]+)\\]");
        if (!isDeleted) isDeleted = deleteWord(content, positionDeleted, "(!)(\\[)([0-9]{2})\\/([0-9]{2})\\/([0-9]{4}(\\]))");
        if (!isDeleted) isDeleted = deleteWord(content, positionDeleted, "\\#\\[([0-9]+)\\]");
    }

    /**
     * For content "hi +[Ann] x" and position 5, the + match spans 3 to 9, so "+[Ann]" is cut, the
     * spaces are passed through MyUtils.replaceMultispaceWithOneSpace, and the result is written
     * back and recolored.
     */
    private boolean deleteWord(String content, int positionDeleted, String regex) {
        boolean isDeleted = false;
        boolean isSpan = false;
        spannable = new SpannableString(content);
        StringBuilder stringBuilder = new StringBuilder(spannable);
        Pattern p = Pattern.compile(regex, Pattern.MULTILINE);
        Matcher m = p.matcher(content);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            // The position must lie in the range start to end, end excluded, so a position just
            // past the closing bracket leaves the token alone.
            if (positionDeleted >= start && positionDeleted < end) {
                stringBuilder.delete(start, end);
                isSpan = true;
                isDeleted = true;
            }
        }
        if (isSpan) {
            String newContent = stringBuilder.toString();
            newContent = MyUtils.replaceMultispaceWithOneSpace(newContent);
            spannable = new SpannableString(newContent);
            onTextChange();
            // drawAllSpans rereads the field, which onTextChange has just updated.
            drawAllSpans();
        }
        return isDeleted;
    }

    public void drawAllSpans() {
        {
            String content = editText.getText().toString();
            // Each contains check skips a regex pass when its marker character is absent. For
            // example, "#[42]" matches only the tag pattern.
            if (content.contains("+")) {
                String regex = "\\+\\[([\\s\\S\\d -_][^\\[]+)\\]";
                drawSpans(regex, assigneeColor);
            }
            if (content.contains("@")) {
                String regex = "@\\[([\\s\\S\\d -_][^\\[]+)\\]";
                drawSpans(regex, followerColor);
            }
            if (content.contains("!")) {
                String regex = "(!)(\\[)([0-9]{2})\\/([0-9]{2})\\/([0-9]{4}(\\]))";
                drawSpans(regex, dateColor);
            }
            if (content.contains("#")) {
                String regex = "\\#\\[([0-9]+)\\]";
                drawSpans(regex, tagColor);
            }
        }
    }
}
