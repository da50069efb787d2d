/*
 * Loads a bitmap from the app's bundled assets, closing the stream whether decoding succeeds or
 * not.
 */
package com.midevo.ccfmx.commlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class AssertsHelper {

    /**
     * Decodes an image from the app's assets; null when the file cannot be read.
     */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        try (InputStream is = context.getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            // An unreadable file yields null here, and a readable file that is not an image also
            // yields null from decodeStream, so callers must check the result.
            e.printStackTrace();
            return null;
        }
    }
}
