package com.tapcrowd.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Base64;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Loads images from their URLs off the main thread and hands them over on it. */
public final class ImageLoader {

    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private static final Handler main = new Handler(Looper.getMainLooper());

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /** Told when a load starts, and when it fails (the image then stays as it was). */
    public interface LoadCallback {
        void onLoadStarted();

        void onLoadFailed();
    }

    public static void load(final String url, final ImageView view, final LoadCallback callback) {
        callback.onLoadStarted();
        if (StringUtils.isEmpty(url)) {
            callback.onLoadFailed();
            return;
        }
        load(url, new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (bitmap == null) {
                    callback.onLoadFailed();
                } else {
                    view.setImageBitmap(bitmap);
                }
            }
        });
    }

    public static void load(ImageView view, String url) {
        displayImage(view, url);
    }

    /** Shows the placeholder until the image is there. */
    public static void load(ImageView view, String url, int placeholderId) {
        view.setImageResource(placeholderId);
        displayImage(view, url);
    }

    /** A picture file as Base64 text, the form the API takes pictures in; null when it can't be read. */
    public static String encode(String path) {
        try {
            return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
        } catch (IOException e) {
            AppConfig2.Logger.log("ImageLoader", "Could not read " + path + ": " + e);
            return null;
        }
    }

    /** The image, or null when it can't be loaded. */
    public static void load(final String url, final BitmapCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = null;
                try (InputStream in = new URL(url).openStream()) {
                    loaded = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    AppConfig2.Logger.log("ImageLoader", "Could not load " + url + ": " + e);
                }
                final Bitmap bitmap = loaded;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBitmapLoaded(bitmap);
                    }
                });
            }
        });
    }

    /** The image, when it loads; nothing is called when it can't be. */
    public static void loadBitmap(final String url, final BitmapCallback callback) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        load(url, new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (bitmap != null) {
                    callback.onBitmapLoaded(bitmap);
                }
            }
        });
    }

    public static void loadImage(String url, ImageView view) {
        displayImage(view, url);
    }

    public static void loadImage(ImageView view, String url, int placeholder) {
        load(view, url, placeholder);
    }

    public static void displayImage(final ImageView view, final String url) {
        view.setTag(url);
        loadBitmap(url, new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (url.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }
        });
    }
}
