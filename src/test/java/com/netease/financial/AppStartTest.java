/*
 * Robolectric test that starts the home and scan screens through Pages, checks the url each
 * WebView last loaded, and saves a PNG of each window. The scan url comes from the url system
 * property, with a default when it is not set.
 */
package com.netease.financial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.netease.financial.common.config.UrlConfig;
import com.netease.financial.testing.Pages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: the home screen and the scan screen with -Durl=…; pictures in target/screens/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Test
    public void startsHomeAndScanScreens() throws Exception {
        assertEquals(UrlConfig.getHomeUrl(), show("home", Pages.startHome()));

        // Run with -Durl=… to test another page; the assertion expects that exact url to have been
        // loaded.
        String url = System.getProperty("url", "https://www.financial.example/scan/page");
        assertEquals(url, show("scan", Pages.startScan(url)));
    }

    private static String show(String name, FragmentActivity activity) throws Exception {
        // Read before drawing. A WebView that loaded nothing gives null, which fails the equality
        // check.
        String loaded = shadowOf(Pages.fragment(activity).getWebView()).getLastLoadedUrl();
        View decor = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws when the decor view has zero width or height, so the activity
        // must already be laid out when Pages returns it.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens relative to the working directory; an existing directory is fine,
        // and the result is not checked.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // The quality value of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(name + " screen (" + activity.getTitle() + ") loaded " + loaded
                + "; picture: " + file.getAbsolutePath());
        return loaded;
    }
}
