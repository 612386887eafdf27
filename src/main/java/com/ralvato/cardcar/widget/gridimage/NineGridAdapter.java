/*
 * Callback pair that a NineGridImageView drives: it asks the adapter to fill each new image view
 * and forwards taps with the index and the full list.
 */
package com.ralvato.cardcar.widget.gridimage;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * Tells a NineGridImageView how to show each picture and what a tap on one does.
 */
public abstract class NineGridAdapter<T> {

    /**
     * Called once per cell, right after that cell's view is added.
     */
    protected abstract void onDisplayImage(Context context, ImageView imageView, T t);

    /**
     * A tap on the picture at index; nothing happens unless overridden.
     */
    protected void onItemImageClick(View view, int index, List<T> list) {
    }
}
