package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceStatusEnum;

import java.util.HashMap;

/**
 * Stand-in for Baidu face SDK's liveness screen (not served), i.e. for the camera and the liveness
 * engine: a plain screen; back returns RESULT_CANCELED. The engine's end is onLivenessCompletion.
 */
public class FaceLivenessActivity extends Activity {
    protected boolean mIsCompletion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Face liveness");
        setContentView(text);
    }

    /**
     * Only sets the flag; no detector runs, so only direct calls end liveness.
     */
    public void onLivenessCompletion(FaceStatusEnum status, String message,
                                     HashMap<String, String> images) {
        mIsCompletion = true;
    }
}
