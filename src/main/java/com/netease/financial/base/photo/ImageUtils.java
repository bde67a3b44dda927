/*
 * Static picture helpers. toBase64 compresses a bitmap to JPEG and encodes it; loadImage decodes a
 * picture from any uri through the content resolver. getPath returns a readable file path, copying
 * content uris into the cache first. Every stream is closed through close, which accepts null.
 */
package com.netease.financial.base.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picture helpers for the image picker: Base64 for the page, decoding and file paths of picked uris.
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    public static String toBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90; NO_WRAP keeps the Base64 text on one line with no line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap loadImage(Context context, Uri uri) throws FileNotFoundException {
        // A uri that cannot be opened throws FileNotFoundException to the caller; decodeStream
        // returns null for data it cannot decode.
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            close(in);
        }
    }

    /**
     * The file path of a picked picture. A content uri (FileProvider, MediaStore, documents) has no path
     * the app may read, so its content is copied to a cache file whose path is returned; null on failure.
     */
    public static String getPath(Context context, Uri uri) {
        // A file uri already names a readable path, so it is returned without copying.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // Each call creates a new, uniquely named temp file; nothing here deletes these files
            // later.
            File file = File.createTempFile("pick_", ".jpg", context.getCacheDir());
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Errors on close are printed rather than thrown, so a close in a finally block cannot replace
     * the result or the original exception.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
