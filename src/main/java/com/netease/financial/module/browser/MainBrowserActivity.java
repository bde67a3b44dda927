package com.netease.financial.module.browser;

import android.content.Intent;
import android.os.Bundle;

import com.netease.financial.module.browser.scan.ScanWebActivity;

/**
 * The browser screen for urls entered in the browser dialog. It is the scan screen, started with
 * browser_url = "fc://" + url; the mark is taken off before the url is loaded.
 */
public class MainBrowserActivity extends ScanWebActivity {
    private static final String MARK = "fc://";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stripped before super.onCreate, so anything the parent reads from this intent already
        // sees the url without the mark.
        stripMark(getIntent());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        stripMark(intent);
        super.onNewIntent(intent);
    }

    private static void stripMark(Intent intent) {
        String url = intent.getStringExtra("browser_url");
        if (url != null && url.startsWith(MARK)) {
            intent.putExtra("browser_url", url.substring(MARK.length()));
        }
    }
}
