package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for Baidu OCR UI's camera screen (not served), i.e. for the camera device: a plain
 * screen naming what it would shoot ("contentType"); back returns RESULT_CANCELED. A picture at
 * "outputFilePath" with RESULT_OK and "contentType" is what the device would give.
 */
public class CameraActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Camera: " + getIntent().getStringExtra("contentType"));
        setContentView(text);
        // Always cancelled and nothing shot; the SDK's camera returns a picture with RESULT_OK.
        setResult(RESULT_CANCELED);
    }
}
