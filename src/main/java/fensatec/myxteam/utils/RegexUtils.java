package fensatec.myxteam.utils;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Patterns for links to tasks and projects (http://host/Task/?id=169361, .../Project/?id=169362),
 * mention markup, quick-task tags and location comments.
 */
public class RegexUtils {
    /**
     * Mention markup as MyUtils.getMention writes it; the task screen reads the id between
     * "data-userid='" and ")'>".
     */
    static final Pattern MENTION = Pattern.compile("<a class='mention-user' data-userid='(\\d+)\\)'>@?(.*?)</a>");
    static final String ASSIGNEE_TAG = "\\+\\[([\\s\\S\\d -_][^\\[]+)\\]";
    static final String FOLLOWER_TAG = "@\\[([\\s\\S\\d -_][^\\[]+)\\]";
    static final String DATE_TAG = "(!)(\\[)([0-9]{2})\\/([0-9]{2})\\/([0-9]{4}(\\]))";
    static final String COLOR_TAG = "\\#\\[([0-9]+)\\]";

    /**
     * The host part is reluctant, so it ends at the first "/Task/?id=" and group 1 holds the
     * digits, e.g. 169361.
     */
    private static final Pattern TASK_LINK = Pattern.compile("https?://\\S+?/Task/\\?id=(\\d+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern PROJECT_LINK = Pattern.compile("https?://\\S+?/Project/\\?id=(\\d+)", Pattern.CASE_INSENSITIVE);
    /**
     * No scheme or host is required here, so a bare "/Task/?id=5" path also yields 5.
     */
    private static final Pattern LINK_ID = Pattern.compile("/(?:Task|Project)/\\?id=(\\d+)", Pattern.CASE_INSENSITIVE);
    /**
     * Anchored to the end: the coordinates must close the text, though other text may come before
     * them.
     */
    private static final Pattern LAT_LONG = Pattern.compile("\\(\\s*-?\\d+(\\.\\d+)?\\s*,\\s*-?\\d+(\\.\\d+)?\\s*\\)$");
    /**
     * DOTALL lets link text span lines; the reluctant body keeps adjacent tags apart.
     */
    private static final Pattern TAG_A = Pattern.compile("<a[^>]*>(.*?)</a>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Case-insensitive and needs no scheme or host, so it is looser than checkLinkToTask.
     */
    public static boolean isContainTaskLink(String text) {
        return text.toLowerCase().contains("/task/?id=");
    }

    public static boolean isContainProjectLink(String text) {
        return text.toLowerCase().contains("/project/?id=");
    }

    public static boolean checkLinkToTask(String text) {
        return TASK_LINK.matcher(text).find();
    }

    public static boolean checkLinkToProject(String text) {
        return PROJECT_LINK.matcher(text).find();
    }

    /**
     * The id of the first task or project link in the text, 0 when there is none.
     */
    public static long getIdFromLinkTaskOrProject(String text) {
        Matcher m = LINK_ID.matcher(text);
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    public static boolean checkURL(String text) {
        // matches() needs the whole text to be one URL, not merely contain one.
        return Patterns.WEB_URL.matcher(text).matches();
    }

    /**
     * Location comments end with the coordinates in parentheses, e.g. "(10.7,106.6)".
     */
    public static boolean isLatLong(String text) {
        return text != null && LAT_LONG.matcher(text.trim()).find();
    }

    /**
     * The texts of the <a> tags in the HTML, in order.
     */
    public static List<String> pullAllTagA(String html) {
        ArrayList<String> tags = new ArrayList<>();
        Matcher m = TAG_A.matcher(html);
        while (m.find()) {
            tags.add(m.group(1));
        }
        return tags;
    }
}
