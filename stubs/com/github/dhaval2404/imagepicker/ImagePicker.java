/*
 * Stand-in for the image picker library com.github.dhaval2404.imagepicker, which no registry here
 * serves: only what this app calls. start() runs ImagePickerActivity, which ends in the caller's
 * onActivityResult with a file:// Uri of the picked image, scaled and compressed.
 */
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {
    public static final int REQUEST_CODE = 2404;
    private final Activity activity;
    private int maxKb;
    private int maxWidth;
    private int maxHeight;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker with(Activity activity) {
        return new ImagePicker(activity);
    }

    /** The stand-in offers no cropping screen: the whole picture is kept. */
    public ImagePicker crop() {
        return this;
    }

    public ImagePicker compress(int maxKb) {
        this.maxKb = maxKb;
        return this;
    }

    public ImagePicker maxResultSize(int width, int height) {
        this.maxWidth = width;
        this.maxHeight = height;
        return this;
    }

    /**
     * Opens the gallery pick at once; the library, by default, first shows a dialog to choose
     * between camera and gallery.
     */
    public void start() {
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class)
                .putExtra("maxKb", maxKb)
                .putExtra("maxWidth", maxWidth)
                .putExtra("maxHeight", maxHeight), REQUEST_CODE);
    }
}
