package fensatec.myxteam.objects.file;

/**
 * A file sent in a chat room; Content is the file's link.
 */
public class ChatFile {
    /**
     * Content holds the link; CreateDate stays the server's text, unparsed.
     */
    private String Content;
    private String FullImage;
    private String UserName;
    private String CreateDate;

    public String getContent() {
        return Content;
    }

    public String getFullImage() {
        return FullImage;
    }

    public String getUserName() {
        return UserName;
    }

    public String getCreateDate() {
        return CreateDate;
    }
}
