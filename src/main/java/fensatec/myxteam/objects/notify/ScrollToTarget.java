/*
 * Carries a target type and id between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order.
 */
package fensatec.myxteam.objects.notify;

import android.os.Parcel;
import android.os.Parcelable;

public class ScrollToTarget implements Parcelable {


    /**
     * Shared key string; nothing in this class reads it.
     */
    public static final String SCROLL_TO_TARGET = "SCROLL_TO_TARGET";


    //Define Type
    public static final String TYPE_COMMENT = "COMMENT";
    public static final String TYPE_SUB_TASK = "SUBTASK";
    public static final String TYPE_FILE = "FILE";


    /**
     * Free text: the setter does not check it against the TYPE_ constants, and it stays null until
     * set.
     */
    private String subTargetType;

    private String subTargetId;

    public String getSubTargetType() {
        return subTargetType;
    }

    public void setSubTargetType(String subTargetType) {
        this.subTargetType = subTargetType;
    }

    public String getSubTargetId() {
        return subTargetId;
    }

    public void setSubTargetId(String subTargetId) {
        this.subTargetId = subTargetId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flag stays 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Type first, then id; the Parcel constructor reads in this order, and swapping one side
        // alone would mix up the two values. Null strings pass through as null.
        dest.writeString(this.subTargetType);
        dest.writeString(this.subTargetId);
    }

    public ScrollToTarget() {
    }

    protected ScrollToTarget(Parcel in) {
        this.subTargetType = in.readString();
        this.subTargetId = in.readString();
    }

    /**
     * The Parcelable framework looks this field up by name to rebuild instances and arrays.
     */
    public static final Parcelable.Creator<ScrollToTarget> CREATOR = new Parcelable.Creator<ScrollToTarget>() {
        @Override
        public ScrollToTarget createFromParcel(Parcel source) {
            return new ScrollToTarget(source);
        }

        @Override
        public ScrollToTarget[] newArray(int size) {
            return new ScrollToTarget[size];
        }
    };
}
