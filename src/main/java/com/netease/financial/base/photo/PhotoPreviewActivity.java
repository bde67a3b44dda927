/*
 * Decodes the file at full size and shows it. All three exits go through finishWith, so every
 * result intent carries isPreviewBack. A missing path leaves the image empty, but the buttons
 * still work.
 */
package com.netease.financial.base.photo;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.netease.financial.R;

/**
 * Shows the picture at the file path of extra "image". Confirm returns RESULT_OK with isPreviewBack=true,
 * pick again RESULT_OK with isPreviewBack=false, back RESULT_CANCELED with isPreviewBack=true.
 */
public class PhotoPreviewActivity extends AppCompatActivity {
    public static final String EXTRA_IMAGE = "image";
    public static final String EXTRA_PREVIEW_BACK = "isPreviewBack";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        String path = getIntent().getStringExtra(EXTRA_IMAGE);
        // decodeFile returns null for an unreadable file, which leaves the view blank.
        if (path != null) {
            ((ImageView) findViewById(R.id.photo_preview_image)).setImageBitmap(BitmapFactory.decodeFile(path));
        }
        findViewById(R.id.photo_preview_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWith(RESULT_OK, true);
            }
        });
        findViewById(R.id.photo_preview_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWith(RESULT_OK, false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back returns a result intent too, unlike the default back behaviour, which gives
        // RESULT_CANCELED with no data.
        finishWith(RESULT_CANCELED, true);
    }

    /**
     * The result must be set before finish so that it reaches the calling activity.
     */
    private void finishWith(int resultCode, boolean isPreviewBack) {
        Intent data = new Intent();
        data.putExtra(EXTRA_PREVIEW_BACK, isPreviewBack);
        setResult(resultCode, data);
        finish();
    }
}
