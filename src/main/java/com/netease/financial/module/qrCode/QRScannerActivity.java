/*
 * Launches the camera app to write a photo into a cache file shared through a FileProvider URI,
 * then decodes a QR code from that file when the camera returns. The caller gets the text as an
 * extra with RESULT_OK, or RESULT_CANCELED otherwise. The activity finishes after this single
 * attempt.
 */
package com.netease.financial.module.qrCode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.netease.financial.base.photo.ImagePicker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a picture with the camera app and reads the QR code in it. The text is returned as
 * extra "QRcodeValue" with RESULT_OK; a picture without a code, or a cancelled camera, returns
 * RESULT_CANCELED with no data.
 */
public class QRScannerActivity extends Activity {
    public static final String EXTRA_VALUE = "QRcodeValue";
    private static final int REQUEST_CAPTURE = 1;

    private File pictureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same path is rebuilt on every create, so after recreation the file the camera wrote
        // can still be found. Each new capture overwrites the previous picture.
        pictureFile = new File(getCacheDir(), "qr_capture.jpg");
        // The camera is launched only on a fresh start. After recreation the pending result still
        // arrives in onActivityResult, so a second capture is not started.
        if (savedInstanceState == null) {
            Uri uri = FileProvider.getUriForFile(this, ImagePicker.AUTHORITY, pictureFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Write permission on the URI lets the camera app store the photo in this app's
            // private cache.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored, and the activity stays open.
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // A cancelled capture skips decoding, while a successful capture can still give null when
        // no code is found.
        String text = resultCode == RESULT_OK ? decode(pictureFile) : null;
        if (text != null) {
            Intent result = new Intent();
            result.putExtra(EXTRA_VALUE, text);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Loads the picture, copies it into width*height ARGB ints, binarizes it and runs the QR
     * reader. A 4000x3000 photo, for example, needs 12,000,000 ints (48 MB). A read failure, an
     * undecodable file or no code found all return null.
     */
    private static String decode(File file) {
        Bitmap bitmap;
        try (InputStream in = new FileInputStream(file)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Recycled as soon as the pixels are copied, since only the array is used after this.
        bitmap.recycle();
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new QRCodeReader().decode(image).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
