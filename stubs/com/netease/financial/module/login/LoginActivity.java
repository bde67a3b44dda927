/*
 * Stand-in for the sign-in service behind the app's login screen (its server can't be had): a plain screen that
 * signs in whatever user id is typed, with a made-up token. No real service is called.
 */
package com.netease.financial.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.netease.financial.R;
import com.netease.financial.module.web.AuthTokenProvider;
import com.netease.financial.navigation.Navigator;

import java.util.UUID;

public class LoginActivity extends AppCompatActivity {
    private static final String EXTRA_ACCESS_TOKEN = "accessToken";
    private static final String CLIENT_ID = "nfs-android";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final EditText userIdView = findViewById(R.id.et_login_user_id);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = userIdView.getText().toString().trim();
                if (TextUtils.isEmpty(userId)) {
                    userIdView.setError(getString(R.string.login_user_id_hint));
                    return;
                }
                signIn(userId);
            }
        });
    }

    private void signIn(String userId) {
        String token = userId + "-" + UUID.randomUUID();
        AuthTokenProvider.setToken(token);
        Intent data = new Intent();
        data.putExtra(Navigator.EXTRA_CLIENT_ID, CLIENT_ID);
        data.putExtra(EXTRA_ACCESS_TOKEN, token);
        data.putExtra(Navigator.EXTRA_USER_ID, userId);
        setResult(RESULT_OK, data);
        finish();
    }
}
