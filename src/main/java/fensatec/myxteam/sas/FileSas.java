/*
 * Parcelable bundle describing a cloud file slot: a storage id, three LinkSas entries for the
 * main, view and thumbnail links, and a maximum file size. The Parcel constructor and
 * writeToParcel must handle the fields in the same order: long id, the three links, then the int
 * size. CREATOR is how Android rebuilds instances from a Parcel.
 */
package fensatec.myxteam.sas;

import android.os.Parcel;
import android.os.Parcelable;

public class FileSas implements Parcelable {
    private long CloudStorageId;
    private LinkSas Link;
    private LinkSas ViewLink;
    private LinkSas ThumbLink;
    /**
     * Starts at 0 when not set; no unit is defined here.
     */
    private int MaxFileSize = 0;

    public FileSas() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; swapping any two reads would misassign
     * links or misread the size.
     */
    protected FileSas(Parcel in) {
        CloudStorageId = in.readLong();
        // Uses LinkSas's class loader so the nested Parcelable can be found when unparceling; a
        // link written as null comes back as null.
        Link = in.readParcelable(LinkSas.class.getClassLoader());
        ViewLink = in.readParcelable(LinkSas.class.getClassLoader());
        ThumbLink = in.readParcelable(LinkSas.class.getClassLoader());
        MaxFileSize = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(CloudStorageId);
        dest.writeParcelable(Link, flags);
        dest.writeParcelable(ViewLink, flags);
        dest.writeParcelable(ThumbLink, flags);
        dest.writeInt(MaxFileSize);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    public long getCloudStorageId() {
        return CloudStorageId;
    }

    public void setCloudStorageId(long cloudStorageId) {
        CloudStorageId = cloudStorageId;
    }

    public LinkSas getLink() {
        return Link;
    }

    public void setLink(LinkSas link) {
        Link = link;
    }

    public LinkSas getViewLink() {
        return ViewLink;
    }

    public void setViewLink(LinkSas viewLink) {
        ViewLink = viewLink;
    }

    public LinkSas getThumbLink() {
        return ThumbLink;
    }

    public void setThumbLink(LinkSas thumbLink) {
        ThumbLink = thumbLink;
    }

    public int getMaxFileSize() {
        return MaxFileSize;
    }

    public void setMaxFileSize(int maxFileSize) {
        MaxFileSize = maxFileSize;
    }

    /**
     * The Parcelable contract requires this static CREATOR field for Android to rebuild a FileSas
     * from a Parcel or to allocate typed arrays.
     */
    public static final Creator<FileSas> CREATOR = new Creator<FileSas>() {
        @Override
        public FileSas createFromParcel(Parcel in) {
            return new FileSas(in);
        }

        @Override
        public FileSas[] newArray(int size) {
            return new FileSas[size];
        }
    };
}
