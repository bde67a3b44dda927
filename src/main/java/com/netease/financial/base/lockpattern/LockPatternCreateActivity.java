/*
 * The first drawing that is long enough is held in firstPattern, and the next drawing must equal
 * it. On a mismatch the held drawing is dropped and the user starts over. A match is saved under
 * the user id from the intent, and the activity finishes with RESULT_OK.
 */
package com.netease.financial.base.lockpattern;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.netease.financial.R;
import com.netease.financial.navigation.Navigator;

import java.util.List;

/**
 * Creates the user's lock pattern: at least 4 points, drawn twice alike; stored hashed for the user.
 */
public class LockPatternCreateActivity extends AppCompatActivity implements LockPatternView.OnPatternListener {
    private static final int MIN_POINTS = 4;

    private TextView messageView;
    private String userId;
    private List<Integer> firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_pattern);
        userId = getIntent().getStringExtra(Navigator.EXTRA_USER_ID);
        ((TextView) findViewById(R.id.tv_lock_prompt)).setText(R.string.lock_pattern_create_prompt);
        messageView = findViewById(R.id.tv_lock_message);
        ((LockPatternView) findViewById(R.id.lock_pattern_view)).setOnPatternListener(this);
    }

    @Override
    public void onPatternDetected(List<Integer> pattern) {
        // A short drawing is rejected in either state and leaves any held first drawing in place.
        // Example: three cells only show the message.
        if (pattern.size() < MIN_POINTS) {
            messageView.setText(R.string.lock_pattern_too_short);
        } else if (firstPattern == null) {
            firstPattern = pattern;
            messageView.setText(R.string.lock_pattern_draw_again);
        } else if (!firstPattern.equals(pattern)) {
            firstPattern = null;
            messageView.setText(R.string.lock_pattern_mismatch);
        } else {
            LockPatternStore.savePattern(userId, pattern);
            setResult(RESULT_OK);
            finish();
        }
    }
}
