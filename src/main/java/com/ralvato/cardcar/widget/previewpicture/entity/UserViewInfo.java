/*
 * Parcelable pair of a picture url and the optional on-screen bounds of its thumbnail, passed to
 * the preview activity inside an intent; the parcel holds the url first and the bounds second.
 */
package com.ralvato.cardcar.widget.previewpicture.entity;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture to preview: its url and where its thumbnail sits on screen.
 */
public class UserViewInfo implements Parcelable {

    private String url;
    /**
     * May stay null, and the preview then skips its grow animation.
     */
    private Rect bounds;

    public UserViewInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        // A null bounds is written as a null parcelable and is read back as null.
        dest.writeParcelable(bounds, flags);
    }

    public static final Creator<UserViewInfo> CREATOR = new Creator<UserViewInfo>() {
        @Override
        public UserViewInfo createFromParcel(Parcel source) {
            UserViewInfo info = new UserViewInfo(source.readString());
            // Reads must follow the write order, url first and then bounds.
            info.bounds = source.readParcelable(Rect.class.getClassLoader());
            return info;
        }

        @Override
        public UserViewInfo[] newArray(int size) {
            return new UserViewInfo[size];
        }
    };
}
