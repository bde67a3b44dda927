package com.netease.financial.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.netease.financial.R;
import com.netease.financial.module.browser.scan.ScanWebActivity;
import com.netease.financial.module.home.HomeActivity;
import com.netease.financial.module.web.JsBridge;
import com.netease.financial.module.web.WebViewTabFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app's screens and talks to their page's bridge as the page would.
 */
public final class Pages {
    private Pages() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static HomeActivity startHome() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return activity;
    }

    public static ScanWebActivity startScan(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanWebActivity.class);
        intent.putExtra("browser_url", url);
        ScanWebActivity activity = Robolectric.buildActivity(ScanWebActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static WebViewTabFragment fragment(FragmentActivity activity) {
        return (WebViewTabFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_view);
    }

    /** The page calls the method with the arguments, through the object its WebView holds. */
    public static void call(FragmentActivity activity, String method, String args) {
        JsBridge bridge = (JsBridge) shadowOf(fragment(activity).getWebView()).getJavascriptInterface(
                JsBridge.INTERFACE_NAME);
        bridge.postMessage("{\"method\":\"" + method + "\",\"args\":" + args + ",\"callbackId\":\"cb\"}");
        idle();
    }

    /** The last answer the page's callback got, or null when the last script was no answer. */
    public static JSONObject answer(FragmentActivity activity) throws JSONException {
        String script = shadowOf(fragment(activity).getWebView()).getLastEvaluatedJavascript();
        String prefix = "NfsJsBridgeCallback(\"cb\", ";
        if (script == null || !script.startsWith(prefix)) {
            return null;
        }
        return new JSONObject(script.substring(prefix.length(), script.length() - 1));
    }
}
