/*
 * Test helpers that start the app's web screens with per-test singletons cleared. They post bridge
 * messages into the page's JavaScript interface as the web page would, and read back the callback
 * script the app evaluated in reply. Every step ends by running the main looper so posted work
 * finishes before the caller checks anything. Callbacks always use the id cb, which answer relies
 * on to recognise a reply.
 */
package com.netease.financial.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import com.netease.financial.R;
import com.netease.financial.module.browser.scan.ScanWebActivity;
import com.netease.financial.module.home.HomeActivity;
import com.netease.financial.module.web.JsBridge;
import com.netease.financial.module.web.WebViewTabFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app's screens and talks to their page's bridge as the page would. */
public final class Pages {
    private Pages() {
    }

    public static void idle() {
        // Runs everything queued on the main looper; the start helpers and call use it so posted
        // work has finished before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Library singletons outlive a test: forget earlier tests' receivers and data dir. */
    private static void reset() {
        // Called before each activity is built, so the new screen starts with an empty broadcast
        // manager and an empty FileProvider cache.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    public static HomeActivity startHome() {
        reset();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return activity;
    }

    public static ScanWebActivity startScan(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanWebActivity.class);
        // The page URL goes under the browser_url extra; setup then takes the activity through
        // create, start and resume.
        intent.putExtra("browser_url", url);
        reset();
        ScanWebActivity activity = Robolectric.buildActivity(ScanWebActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static WebViewTabFragment fragment(FragmentActivity activity) {
        // Assumes the screen holds a WebViewTabFragment in R.id.fragment_view; any other fragment
        // there fails the cast.
        return (WebViewTabFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_view);
    }

    public static void call(FragmentActivity activity, String method, String args) {
        JsBridge bridge = (JsBridge) shadowOf(fragment(activity).getWebView()).getJavascriptInterface(
                JsBridge.INTERFACE_NAME);
        // args is spliced in unescaped, so it must be JSON text: call(page, "nfs.app.wxLogin",
        // "{}") posts {"method":"nfs.app.wxLogin","args":{},"callbackId":"cb"}.
        bridge.postMessage("{\"method\":\"" + method + "\",\"args\":" + args + ",\"callbackId\":\"cb\"}");
        idle();
    }

    /** The last answer to the page, or null. */
    public static JSONObject answer(FragmentActivity activity) throws JSONException {
        // Only the last evaluated script counts, so any later evaluation, even an empty one, hides
        // an earlier answer.
        String script = shadowOf(fragment(activity).getWebView()).getLastEvaluatedJavascript();
        String prefix = "NfsJsBridgeCallback(\"cb\", ";
        if (script == null || !script.startsWith(prefix)) {
            return null;
        }
        // Strips the prefix and the closing parenthesis: NfsJsBridgeCallback("cb", {"result":"1"})
        // gives {"result":"1"}. Anything that is not a JSON object there throws JSONException.
        return new JSONObject(script.substring(prefix.length(), script.length() - 1));
    }
}
