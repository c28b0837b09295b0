/*
 * Stand-in for the emoji-map library (not served): converts between cheat-sheet codes such as :smile: and the
 * Unicode emoji, both ways, for the codes in its table.
 */
package com.hall.emojimap;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EmojiMapUtil {
    private static final Map<String, String> CODE_TO_UNICODE = new LinkedHashMap<>();
    private static final Map<String, String> UNICODE_TO_CODE = new LinkedHashMap<>();
    private static final Pattern CODE = Pattern.compile(":([a-z0-9_+\\-]+):");

    static {
        // Only the codes in this table are known, far fewer than the library's cheat sheet; any
        // other :code: is left as typed, and emoji outside the table stay Unicode.
        String[] table = {
                "smile", "\uD83D\uDE04", "smiley", "\uD83D\uDE03", "grinning", "\uD83D\uDE00", "blush", "\uD83D\uDE0A",
                "wink", "\uD83D\uDE09", "heart_eyes", "\uD83D\uDE0D", "kissing_heart", "\uD83D\uDE18", "joy", "\uD83D\uDE02",
                "laughing", "\uD83D\uDE06", "sweat_smile", "\uD83D\uDE05", "stuck_out_tongue", "\uD83D\uDE1B",
                "sunglasses", "\uD83D\uDE0E", "neutral_face", "\uD83D\uDE10", "confused", "\uD83D\uDE15",
                "disappointed", "\uD83D\uDE1E", "worried", "\uD83D\uDE1F", "angry", "\uD83D\uDE20", "rage", "\uD83D\uDE21",
                "cry", "\uD83D\uDE22", "sob", "\uD83D\uDE2D", "scream", "\uD83D\uDE31", "sleeping", "\uD83D\uDE34",
                "thinking", "\uD83E\uDD14", "heart", "\u2764\uFE0F", "broken_heart", "\uD83D\uDC94",
                "+1", "\uD83D\uDC4D", "-1", "\uD83D\uDC4E", "ok_hand", "\uD83D\uDC4C", "clap", "\uD83D\uDC4F",
                "pray", "\uD83D\uDE4F", "muscle", "\uD83D\uDCAA", "wave", "\uD83D\uDC4B", "fire", "\uD83D\uDD25",
                "star", "\u2B50", "tada", "\uD83C\uDF89", "white_check_mark", "\u2705", "x", "\u274C",
                "warning", "\u26A0\uFE0F", "rocket", "\uD83D\uDE80", "coffee", "\u2615", "100", "\uD83D\uDCAF",
        };
        for (int i = 0; i < table.length; i += 2) {
            CODE_TO_UNICODE.put(table[i], table[i + 1]);
            UNICODE_TO_CODE.put(table[i + 1], ":" + table[i] + ":");
        }
    }

    public static String replaceCheatSheetEmojis(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = CODE.matcher(text);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String emoji = CODE_TO_UNICODE.get(matcher.group(1));
            matcher.appendReplacement(out, Matcher.quoteReplacement(emoji != null ? emoji : matcher.group()));
        }
        return matcher.appendTail(out).toString();
    }

    public static String replaceUnicodeEmojis(String text) {
        if (text == null) {
            return null;
        }
        for (Map.Entry<String, String> entry : UNICODE_TO_CODE.entrySet()) {
            text = text.replace(entry.getKey(), entry.getValue());
        }
        return text;
    }
}
