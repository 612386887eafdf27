/*
 * Collects the picture list, start index and indicator type as extras on an intent for
 * GPreviewActivity, then starts that activity without the default window animation.
 */
package com.ralvato.cardcar.widget.previewpicture;

import android.app.Activity;
import android.content.Intent;

import com.ralvato.cardcar.widget.previewpicture.entity.UserViewInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the full-screen preview of a list of pictures at a given one.
 */
public class GPreviewBuilder {

    /**
     * The keys are package-private so that GPreviewActivity reads the same extras.
     */
    static final String KEY_IMAGES = "imagePaths";
    static final String KEY_POSITION = "position";
    static final String KEY_TYPE = "type";

    private final Activity activity;
    private final Intent intent;

    private GPreviewBuilder(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, GPreviewActivity.class);
    }

    public static GPreviewBuilder from(Activity activity) {
        return new GPreviewBuilder(activity);
    }

    public GPreviewBuilder setData(List<UserViewInfo> images) {
        // The list is copied into an ArrayList, which the Parcelable list extra requires.
        intent.putParcelableArrayListExtra(KEY_IMAGES, new ArrayList<>(images));
        return this;
    }

    public GPreviewBuilder setCurrentIndex(int index) {
        intent.putExtra(KEY_POSITION, index);
        return this;
    }

    public GPreviewBuilder setIndicatorType(IndicatorType type) {
        // Without this call the activity finds no type and shows no dots.
        intent.putExtra(KEY_TYPE, type);
        return this;
    }

    public void start() {
        activity.startActivity(intent);
        // Zero animations leave the preview's own grow-from-thumbnail as the only transition.
        activity.overridePendingTransition(0, 0);
    }

    public enum IndicatorType {
        Dot
    }
}
