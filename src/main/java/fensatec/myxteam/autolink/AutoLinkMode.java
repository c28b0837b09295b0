package fensatec.myxteam.autolink;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * The kinds of text CustomTextViewLink links, in the order it looks for them: a later kind is not
 * linked inside text an earlier kind already took.
 */
public enum AutoLinkMode {
    /**
     * "@" and a name, words joined by no-break spaces (MyUtils.parseMention), at the start of the
     * text or after a space or "(".
     */
    MENTION("Mention", Pattern.compile("(?<![^\\s(])@[\\p{L}\\p{N}_]+(?:\\u00A0[\\p{L}\\p{N}_]+)*")),
    EMAIL("Email", Patterns.EMAIL_ADDRESS),
    /**
     * TASK and PROJECT are declared before URL so a task or project link is taken by its own kind;
     * URL would also match it.
     */
    TASK("Task", Pattern.compile("https?://\\S+/Task/\\?id=\\d+", Pattern.CASE_INSENSITIVE)),
    PROJECT("Project", Pattern.compile("https?://\\S+/Project/\\?id=\\d+", Pattern.CASE_INSENSITIVE)),
    URL("Url", Patterns.WEB_URL),
    /**
     * At least 8 characters: an optional "+", a digit, six or more digits, spaces, dots or dashes,
     * and a final digit. "555 123 4567" matches, but "1234567" does not.
     */
    PHONE("Phone", Pattern.compile("\\+?\\d[\\d .-]{6,}\\d"));

    private final String name;
    /**
     * Package-private, so CustomTextViewLink can read it.
     */
    final Pattern pattern;

    AutoLinkMode(String name, Pattern pattern) {
        this.name = name;
        this.pattern = pattern;
    }

    public String getName() {
        return name;
    }
}
