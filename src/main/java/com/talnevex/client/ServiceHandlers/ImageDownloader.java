/*
 * The work is split between doInBackground, which opens the URL stream and decodes it with
 * BitmapFactory, and onPostExecute, which hands the result to the single listener. A failed read
 * is logged under its URL before null is returned.
 */
package com.talnevex.client.ServiceHandlers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads and decodes an image in the background; the listener gets it on the main thread, or
 * null when it could not be loaded.
 */
public class ImageDownloader extends AsyncTask<Void, Void, Bitmap> {

    public interface ImageLoaderListener {
        void onImageDownloaded(Bitmap bmp);
    }

    private String url;
    private ImageLoaderListener listener;

    public ImageDownloader(String url, ImageLoaderListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try {
            InputStream is = new URL(url).openStream();
            Bitmap bmp = BitmapFactory.decodeStream(is);
            is.close();
            return bmp;
        } catch (IOException e) {
            Log.e("ImageDownloader", url, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bmp) {
        // The listener is called unconditionally, so it must be non-null and must cope with a null
        // bitmap.
        listener.onImageDownloaded(bmp);
    }
}
