/*
 * Parcelable pair of two strings, a SAS value and a link, plus an attached MediaObject that is not
 * parceled. PostUtils reads both strings, using one to address an upload and the other as the
 * resulting media link.
 */
package fensatec.myxteam.sas;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkSas implements Parcelable {
    /**
     * Starts empty, but a null read back from a parcel replaces that default.
     */
    private String SAS = "";
    private String Link = "";

    /**
     * The only constructor reads from a Parcel, so outside code obtains instances through CREATOR.
     */
    protected LinkSas(Parcel in) {
        SAS = in.readString();
        Link = in.readString();
    }

    public static final Creator<LinkSas> CREATOR = new Creator<LinkSas>() {
        @Override
        public LinkSas createFromParcel(Parcel in) {
            return new LinkSas(in);
        }

        @Override
        public LinkSas[] newArray(int size) {
            return new LinkSas[size];
        }
    };

    public String getSAS() {
        return SAS;
    }

    public void setSAS(String SAS) {
        this.SAS = SAS;
    }

    public String getLink() {
        return Link;
    }

    public void setLink(String link) {
        Link = link;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(SAS);
        dest.writeString(Link);
    }

    private MediaObject media;

    public MediaObject getMedia() {
        return media;
    }

    public void setMedia(MediaObject media) {
        this.media = media;
    }
}
