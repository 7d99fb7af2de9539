/*
 * Starts the camera or the gallery with request codes 1 and 2 and handles the result in K0. K0
 * takes the bitmap from the camera's extra or from the picked content stream, downscales it, saves
 * it and reports it. Any failure along the way is only logged.
 */
package com.tapcrowd.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.tapcrowd.app.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A screen with fields and a picture the user takes or picks. The picture comes back scaled to fit
 * getImageWidth by getImageHeight, saved as a JPEG in the cache, through onPictureReady.
 */
public class FormFragment extends BaseFragment {

    static final int REQUEST_CAMERA = 1;
    static final int REQUEST_GALLERY = 2;

    /** The screen's views were already filled when its kept view came back. */
    protected boolean dataLoaded;

    public void takePicture() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    public void openGallery() {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
    }

    public void onPictureReady(File file, Bitmap bitmap) {
    }

    public int getImageWidth() {
        return 1024;
    }

    public int getImageHeight() {
        return 1024;
    }

    @Override
    public void K0(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY)) {
            return;
        }
        try {
            Bitmap bitmap;
            if (requestCode == REQUEST_CAMERA) {
                // With no output file set on the capture intent, the camera returns only a small
                // thumbnail in the "data" extra.
                bitmap = (Bitmap) data.getExtras().get("data");
            } else {
                try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData())) {
                    // decodeStream returns null for content it can't decode; the scale step then
                    // throws, and the catch below handles it.
                    bitmap = BitmapFactory.decodeStream(in);
                }
            }
            // The scale is capped at 1, so small pictures keep their size. For example, 4000x3000
            // with 1024x1024 gives min(0.256, 0.341) = 0.256, so the result is 1024x768.
            float scale = Math.min(1f, Math.min(getImageWidth() / (float) bitmap.getWidth(), getImageHeight() / (float) bitmap.getHeight()));
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            // Each result gets a new, uniquely named file in the cache directory.
            File file = File.createTempFile("picture", ".jpg", getActivity().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            onPictureReady(file, bitmap);
        } catch (IOException | RuntimeException e) {
            // Read, decode and write failures end up here, and onPictureReady is then not called.
            AppConfig2.Logger.log("FormFragment", "No picture: " + e);
        }
    }
}
