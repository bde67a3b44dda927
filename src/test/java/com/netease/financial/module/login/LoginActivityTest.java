/*
 * Tests the login screen a page opens with `nfs.navigateToLoginScreen`. A sign-in with user id
 * "u1" sends the page a success reply carrying the user id, client id and access token, and
 * leaving with back sends a reply that holds only a fail result.
 */
package com.netease.financial.module.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.netease.financial.R;
import com.netease.financial.module.browser.scan.ScanWebActivity;
import com.netease.financial.module.web.AuthTokenProvider;
import com.netease.financial.testing.Pages;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Test
    public void pageSignsInThroughLoginScreen() throws Exception {
        ScanWebActivity host = Pages.startScan("https://m.example.com/");
        Pages.call(host, "nfs.navigateToLoginScreen", "{}");
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.et_login_user_id)).setText("u1");
        login.findViewById(R.id.btn_login).performClick();
        ShadowActivity result = shadowOf(login);
        shadowOf(host).receiveResult(intent, result.getResultCode(), result.getResultIntent());
        Pages.idle();

        JSONObject answer = Pages.answer(host);
        assertEquals("success", answer.getString("result"));
        assertEquals("u1", answer.getString("userId"));
        assertEquals("nfs-android", answer.getString("clientId"));
        // The token is compared with one from a new `AuthTokenProvider`, so the reply has to carry
        // the token that provider returns.
        assertEquals(new AuthTokenProvider().getToken(), answer.getString("accessToken"));

        Pages.call(host, "nfs.navigateToLoginScreen", "{}");
        intent = shadowOf(host).getNextStartedActivityForResult().intent;
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.onBackPressed();
        shadowOf(host).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        Pages.idle();
        // The whole reply is compared as a string, so a fail reply must hold no fields besides
        // `result`.
        assertEquals("{\"result\":\"fail\"}", Pages.answer(host).toString());
    }
}
