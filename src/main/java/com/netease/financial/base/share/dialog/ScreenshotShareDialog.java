/*
 * Overrides only the share intent; the dialog, the callback answers and the chooser all come from
 * ShareDialog.
 */
package com.netease.financial.base.share.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.netease.financial.base.photo.ImagePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares the page's screenshot (ShareData.bitmap, read when the user presses share) as a PNG in
 * the app's cache dir, handed out by the app's FileProvider.
 */
public class ScreenshotShareDialog extends ShareDialog {

    public ScreenshotShareDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected Intent buildShareIntent() {
        // A single fixed file name, so each share overwrites the previous screenshot.
        File file = new File(activity.getCacheDir(), "screenshot.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // shareData and its bitmap must be set before the user confirms, or this throws
            // NullPointerException. PNG is lossless, so it ignores the quality value of 100.
            shareData.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Uri uri = FileProvider.getUriForFile(activity, ImagePicker.AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the app that receives the intent open the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
