package fensatec.myxteam.sas;

import java.io.File;

/**
 * A file uploaded to blob storage: its public link, image size, the local file sent and its size.
 * FileTemp is transient because the LinkSas that holds this object is read with Gson.
 */
public class MediaObject {
    private String Link;
    /**
     * Width and Height have setters only and stay 0 when never set.
     */
    private int Width;
    private int Height;
    /**
     * transient keeps the local file out of Gson reading and writing; the client sets it itself.
     */
    private transient File FileTemp;
    private long SizeInByte;

    public String getLink() {
        return Link;
    }

    public void setLink(String link) {
        Link = link;
    }

    public void setWidth(int width) {
        Width = width;
    }

    public void setHeight(int height) {
        Height = height;
    }

    public File getFileTemp() {
        return FileTemp;
    }

    public void setFileTemp(File fileTemp) {
        FileTemp = fileTemp;
    }

    public long getSizeInByte() {
        return SizeInByte;
    }

    public void setSizeInByte(long sizeInByte) {
        SizeInByte = sizeInByte;
    }
}
