/*
 * Uses the create screen's layout, but the prompt text comes from the intent's EXTRA_PROMPT. Each
 * drawing is checked by LockPatternStore against the intent's user id. A match finishes with
 * RESULT_OK. A miss only shows a message, with no attempt limit, and leaving with back gives the
 * default canceled result.
 */
package com.netease.financial.base.lockpattern;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.netease.financial.R;
import com.netease.financial.navigation.Navigator;

import java.util.List;

/**
 * Checks the user's lock pattern; a wrong one may be tried again.
 */
public class LockPatternValidateActivity extends AppCompatActivity implements LockPatternView.OnPatternListener {
    private TextView messageView;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_pattern);
        userId = getIntent().getStringExtra(Navigator.EXTRA_USER_ID);
        ((TextView) findViewById(R.id.tv_lock_prompt)).setText(getIntent().getStringExtra(Navigator.EXTRA_PROMPT));
        messageView = findViewById(R.id.tv_lock_message);
        ((LockPatternView) findViewById(R.id.lock_pattern_view)).setOnPatternListener(this);
    }

    @Override
    public void onPatternDetected(List<Integer> pattern) {
        // The drawing is hashed and compared anew on every try; nothing is counted or kept between
        // tries.
        if (LockPatternStore.checkPattern(userId, pattern)) {
            setResult(RESULT_OK);
            finish();
        } else {
            messageView.setText(R.string.lock_pattern_wrong);
        }
    }
}
