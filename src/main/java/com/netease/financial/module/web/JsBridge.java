/*
 * Connects one WebView to the app. The constructor enables JavaScript, exposes this object to the
 * page, installs a client that resets page state when a page starts loading, registers the
 * built-in handlers and loads the base url. Messages from the page arrive on a WebView thread and
 * are parsed there. They are then dispatched through the handler map on the main thread. Replies
 * and app events become script calls, also run on the main thread. The host and listener setters
 * may be called after construction, because handlers read those fields only when a message
 * arrives.
 */
package com.netease.financial.module.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.financial.base.jsbridge.JsApi;
import com.netease.financial.base.jsbridge.JsMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge between the page and the app. The page sees one object, {@link #INTERFACE_NAME},
 * and calls {@code postMessage('{"method": "nfs.…", "args": {…}, "callbackId": "…"}')}. The handler
 * registered for the method runs on the main thread; its answer reaches the page as
 * {@code NfsJsBridgeCallback(callbackId, json)}, and the app's own events as
 * {@code NfsJsBridgeEvent(name, json)}.
 */
public class JsBridge implements JsMessage.Responder {
    public static final String INTERFACE_NAME = "NfsJsBridge";
    public static final String CONTENT_LOADED = "nfs.app.documentContentLoadend";
    public static final String SCREENSHOT_READY = "nfs.app.screenshotReady";

    private final Activity activity;
    private final WebView webView;
    private final String baseUrl;
    /**
     * Maps a method name to its handler; registering the same name again replaces the earlier
     * handler.
     */
    private final Map<String, JsApi.Handler> handlers = new HashMap<>();
    /**
     * Bound to the main looper, so handlers and evaluateJavascript run on the UI thread whichever
     * thread calls in.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * May be null, in which case every host handler does nothing.
     */
    private WebViewTabFragment.FragmentHostListener hostListener;
    private WebViewTabFragment.PageResetListener pageResetListener;
    private JsMessage.Listener screenshotListener;
    private boolean loginEnabled;

    public JsBridge(Activity activity, Fragment fragment, WebView webView, String baseUrl) {
        this.activity = activity;
        this.webView = webView;
        this.baseUrl = baseUrl;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, INTERFACE_NAME);
        // Setting a different WebViewClient later would replace this one, and pageResetListener
        // would then stop being called.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (pageResetListener != null) {
                    pageResetListener.onStateReset();
                }
            }
        });
        registerHostHandlers();
        // A null or empty baseUrl leaves the WebView without a page; nothing is loaded here.
        if (!TextUtils.isEmpty(baseUrl)) {
            webView.loadUrl(baseUrl);
        }
    }

    private void registerHostHandlers() {
        registerHandler("nfs.setTitleBarColor", new JsApi.Handler() {
            @Override
            public void handle(JsMessage.Callback callback) {
                if (hostListener != null) {
                    // optInt gives 0 when color is missing or not a number, so such a message sets
                    // a fully transparent colour.
                    hostListener.setTitleBarColor(callback.getArguments().optInt("color"));
                }
            }
        });
        registerHandler("nfs.setRefreshEnabled", new JsApi.Handler() {
            @Override
            public void handle(JsMessage.Callback callback) {
                if (hostListener != null) {
                    // optBoolean defaults to false, so a message without "enabled" turns refresh
                    // off.
                    hostListener.setRefreshEnabled(callback.getArguments().optBoolean("enabled"));
                }
            }
        });
        registerHandler("nfs.hideNavigation", new JsApi.Handler() {
            @Override
            public void handle(JsMessage.Callback callback) {
                if (hostListener != null) {
                    hostListener.hideNavigation();
                }
            }
        });
        registerHandler("nfs.showNavigation", new JsApi.Handler() {
            @Override
            public void handle(JsMessage.Callback callback) {
                if (hostListener != null) {
                    hostListener.showNavigation();
                }
            }
        });
        registerHandler(CONTENT_LOADED, new JsApi.Handler() {
            @Override
            public void handle(JsMessage.Callback callback) {
                // Rebroadcast locally under the same action name, so receivers in the app learn
                // that the page finished loading its content.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(CONTENT_LOADED));
            }
        });
        registerHandler(SCREENSHOT_READY, new JsApi.Handler() {
            @Override
            public void handle(JsMessage.Callback callback) {
                // Forwarded only while a screenshot is pending, that is, between
                // setScreenshotListener and onScreenshotDone.
                if (screenshotListener != null) {
                    screenshotListener.onMessage(callback, callback.getArguments());
                }
            }
        });
    }

    /** The page's one entry point. */
    @JavascriptInterface
    public void postMessage(String message) {
        // Runs on a WebView thread; only the handler lookup and call move to the main thread.
        // Invalid JSON is dropped without a reply. For '{"method":"nfs.hideNavigation"}', the
        // callback gets that method, null args (optJSONObject) and a null callbackId, so respond
        // later sends nothing back.
        final JsMessage.Callback callback;
        try {
            JSONObject json = new JSONObject(message);
            callback = new JsMessage.Callback(json.optString("method"), json.optJSONObject("args"),
                    json.optString("callbackId", null), this);
        } catch (JSONException e) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // An unknown method is ignored, and the page gets no answer.
                JsApi.Handler handler = handlers.get(callback.getMethod());
                if (handler != null) {
                    handler.handle(callback);
                }
            }
        });
    }

    @Override
    public void respond(String callbackId, String json) {
        // Messages without a callbackId get no reply. For callbackId "7" and json {"ok":true}, the
        // page runs NfsJsBridgeCallback("7", {"ok":true}). The json is inserted as given, so it
        // must be a valid script expression.
        if (callbackId != null) {
            evaluate("NfsJsBridgeCallback(" + JSONObject.quote(callbackId) + ", " + json + ")");
        }
    }

    private void sendEvent(String name, JSONObject data) {
        evaluate("NfsJsBridgeEvent(" + JSONObject.quote(name) + ", " + data + ")");
    }

    /**
     * Posted to the main thread because evaluateJavascript must be called on the UI thread; no
     * result callback is requested.
     */
    private void evaluate(final String script) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    /**
     * The map is a plain HashMap that is read on the main thread. Register handlers on the main
     * thread, or before messages arrive.
     */
    public void registerHandler(String method, JsApi.Handler handler) {
        handlers.put(method, handler);
    }

    public void setHostListener(WebViewTabFragment.FragmentHostListener hostListener) {
        this.hostListener = hostListener;
    }

    public void setPageResetListener(WebViewTabFragment.PageResetListener pageResetListener) {
        this.pageResetListener = pageResetListener;
    }

    public void enableLogin() {
        this.loginEnabled = true;
    }

    public void close() {
        // Finishes the whole host activity, not just this page.
        activity.finish();
    }

    public void goBack() {
        // Steps back through the WebView history; on the first page it closes the activity
        // instead.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }

    /** Asks the page to get ready for a screenshot; it answers with "nfs.app.screenshotReady". */
    public void setScreenshotListener(JsMessage.Listener listener) {
        // The listener is set before the event goes out, so the page's ready answer always finds
        // it. A second call replaces a listener that is still pending.
        this.screenshotListener = listener;
        sendEvent("nfs.screenshot.prepare", new JSONObject());
    }

    /** Tells the page the screenshot is taken, so it can restore itself. */
    public void onScreenshotDone() {
        // Cleared first, so a late ready message from the page is ignored.
        this.screenshotListener = null;
        sendEvent("nfs.screenshot.done", new JSONObject());
    }

    public void onHiddenChanged(boolean hidden) {
        JSONObject data = new JSONObject();
        try {
            data.put("hidden", hidden);
        } catch (JSONException e) {
            // put with a boolean and a non-null name cannot fail here, so the checked exception is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
        // When hidden, the page receives NfsJsBridgeEvent("nfs.event.hiddenChanged",
        // {"hidden":true}).
        sendEvent("nfs.event.hiddenChanged", data);
    }
}
