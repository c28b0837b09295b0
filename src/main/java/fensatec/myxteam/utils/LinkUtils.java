package fensatec.myxteam.utils;

/**
 * Builds the HTML page the task screens show a description in.
 */
public class LinkUtils {

    /**
     * Plain text gets its line breaks and links turned into HTML; a description that is already
     * HTML is kept. Images and tables are kept within the page, which the viewport sizes to the
     * screen.
     */
    public static String parseDescription(String description, int screenWidth) {
        String body = description;
        // Any "<" counts as HTML, so plain text such as "a < b" is kept unconverted.
        if (!body.contains("<")) {
            body = Utils.textToHtmlConvertingURLsToLinks(body);
        }
        // The style keeps wide images, tables and frames within the screen width.
        return "<html><head><meta name='viewport' content='width=device-width, initial-scale=1'>"
                + "<style>body{margin:0;word-wrap:break-word;}img,table,iframe{max-width:100%;height:auto;}</style>"
                + "</head><body>" + body + "</body></html>";
    }
}
