package fensatec.myxteam.utils;

import fensatec.myxteam.chat.Deeplink;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text to HTML helpers for mentions and links.
 */
public class Utils {

    /**
     * Mention markup becomes an HTML link "@name" that opens a chat with the mentioned user.
     */
    public static String replaceAtMentionsWithLinks(String text) {
        if (text == null)
            return "";
        Matcher m = RegexUtils.MENTION.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String link = "<a href='" + Deeplink.getDeeplinkChatWithUser(Long.parseLong(m.group(1))) + "'>@" + m.group(2) + "</a>";
            // Quoted because the name may contain $ or \, which appendReplacement would read as
            // group references.
            m.appendReplacement(sb, Matcher.quoteReplacement(link));
        }
        // Keeps the text after the last mention.
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Mention markup becomes plain "@name", the form the auto-link text view matches.
     */
    public static String replaceAtMentionsWithLinksNew(String text) {
        return MyUtils.parseMention(text);
    }

    /**
     * Mention markup becomes plain "@name" for notification and recent-chat texts.
     */
    public static String replaceAtMentionsWithLinksNewNotification(String text) {
        return MyUtils.parseMention(text);
    }

    /**
     * http(s) addresses not already inside a tag become links, and line breaks become <br>.
     */
    public static String textToHtmlConvertingURLsToLinks(String text) {
        if (text == null)
            return "";
        // The lookbehind skips URLs right after a quote or '>', which already sit in an attribute
        // or link text.
        return text.replaceAll("(?<![\"'>])(https?://[^\\s<\"']+)", "<a href=\"$1\">$1</a>").replace("\n", "<br>");
    }

    /**
     * Every match of regex in text, as the given group (0 for the whole match).
     */
    public static ArrayList<String> getTextFromPattern(String regex, String text, int group) {
        ArrayList<String> list = new ArrayList<>();
        Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find()) {
            // An optional group that took no part in a match adds null.
            list.add(m.group(group));
        }
        return list;
    }
}
