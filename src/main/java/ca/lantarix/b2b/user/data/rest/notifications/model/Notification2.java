/*
 * Gson model of one notification, which can also be passed between Android components as a
 * Parcelable or as a Serializable. writeToParcel and the Parcel constructor handle the same five
 * strings in the same order. The getters route each string through StringUtils.nullToEmpty. msgId
 * has no getter but is still carried in the parcel.
 */
package ca.lantarix.b2b.user.data.rest.notifications.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ca.lantarix.b2b.user.utils.StringUtils;

import java.io.Serializable;

public class Notification2 implements Serializable, Parcelable {

    @Expose
    @SerializedName("msg_id")
    private String msgId;
    @Expose
    @SerializedName("subject")
    private String subject;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("created_at")
    private String createdAt;

    public Notification2() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, and reordering either side
     * would shift values into the wrong fields. A string written as null reads back as null.
     */
    protected Notification2(Parcel in) {
        msgId = in.readString();
        subject = in.readString();
        message = in.readString();
        image = in.readString();
        createdAt = in.readString();
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild instances from a
     * Parcel and to allocate typed arrays.
     */
    public static final Parcelable.Creator<Notification2> CREATOR = new Parcelable.Creator<Notification2>() {
        @Override
        public Notification2 createFromParcel(Parcel in) {
            return new Notification2(in);
        }

        @Override
        public Notification2[] newArray(int size) {
            return new Notification2[size];
        }
    };

    public String getImage() {
        return StringUtils.nullToEmpty(image);
    }

    public String getMessage() {
        return StringUtils.nullToEmpty(message);
    }

    public String getCreatedAt() {
        return StringUtils.nullToEmpty(createdAt);
    }

    public String getSubject() {
        return StringUtils.nullToEmpty(subject);
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(subject);
        dest.writeString(message);
        dest.writeString(image);
        dest.writeString(createdAt);
    }
}
