package com.zalnotra.tools;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Opens the camera or the picture picker; the calling activity takes the result.
 */
public class PhotoUtils {

    public static final int REQUEST_CAMERA = 0xa0;
    public static final int REQUEST_ALBUM = 0xa1;

    /**
     * No output file is given, so the result carries a small "data" Bitmap.
     */
    public static void openCamera(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public static void openAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }
}
