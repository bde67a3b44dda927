/*
 * Runs the page's nfs.app.wxLogin call against the WeChat open SDK, using a fake WeChat install
 * and a local HTTP server that answers the bind request. The server's address, the app id and the
 * auth token are set through system properties and AuthTokenProvider before the page starts.
 * wxAnswers then plays WeChat's reply, lets WXEntryActivity handle it, and polls until the page is
 * answered. Expected answers: loginType 0 when WeChat is missing, 1 when the bind returns 200, and
 * 2 otherwise. The message is the server's resultMessage on 400 and a fixed retry text on 500 or a
 * missing code.
 */
package com.netease.financial.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.netease.financial.module.browser.scan.ScanWebActivity;
import com.netease.financial.module.web.AuthTokenProvider;
import com.netease.financial.testing.Pages;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null in notInstalled, which never starts a server; stop checks for that.
     */
    private HttpServer server;
    private ScanWebActivity a;

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        // Cleared so later tests do not read this test's server address and app id.
        System.clearProperty("nfs.server.apiBaseUrl");
        System.clearProperty("nfs.security.appId");
    }

    @Test
    public void notInstalled() throws Exception {
        ask();
        // With no WeChat package installed the call answers at once, with loginType 0.
        assertEquals("{\"loginType\":0,\"msg\":\"\"}", Pages.answer(a).toString());
    }

    @Test
    public void bind200() throws Exception {
        login();
        assertEquals("{\"loginType\":1,\"msg\":\"\"}", wxAnswers(0, "ok"));
    }

    @Test
    public void bind400Or500AndNoCode() throws Exception {
        login();
        assertEquals("{\"loginType\":2,\"msg\":\"已绑定\"}", wxAnswers(0, "used"));
        // A second login on the same page. A null code comes with errCode -2, WeChat's user-cancel
        // code. The code - fails the server's \w+ pattern, so that request gets 500. Both give the
        // same retry message.
        for (String code : new String[] {null, "-"}) {
            Pages.call(a, "nfs.app.wxLogin", "{}");
            assertEquals("{\"loginType\":2,\"msg\":\"授权失败，请重试\"}", wxAnswers(code == null ? -2 : 0, code));
        }
    }

    // WeChat installed, with the certificate the SDK checks
    private void login() throws Exception {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // The private constant is read by reflection so the installed package carries exactly that
        // signature.
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        wx.signatures = new Signature[] {new Signature((String) f.get(null))};
        shadowOf(app.getPackageManager()).installPackage(wx);
        // Port 0 lets the system pick a free port; it is read back from getAddress when the base
        // URL is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/security/bindWxInfo", new HttpHandler() {
            @Override
            public void handle(HttpExchange x) throws IOException {
                // The \A delimiter makes the whole request body a single token.
                String in = new Scanner(x.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
                // Valid only for an exact body such as {"code":"ok","scope":"app"}, with
                // x-auth-token tok and AppId wxid matching the values set below.
                boolean valid = in.matches("\\{\"code\":\"\\w+\",\"scope\":\"app\"}")
                        && "tok".equals(x.getRequestHeaders().getFirst("x-auth-token"))
                        && "wxid".equals(x.getRequestHeaders().getFirst("AppId"));
                byte[] out = "{\"resultMessage\":\"已绑定\"}".getBytes("UTF-8");
                // Invalid requests get 500, a body containing "ok" gets 200, and all others get
                // 400. The body is the same resultMessage every time, so only the status decides
                // which branch the app takes.
                x.sendResponseHeaders(!valid ? 500 : in.contains("\"ok\"") ? 200 : 400, out.length);
                x.getResponseBody().write(out);
                x.close();
            }
        });
        server.start();
        // Set before ask starts the page, so they are in place when the bind request is made.
        System.setProperty("nfs.server.apiBaseUrl", "http://127.0.0.1:" + server.getAddress().getPort());
        System.setProperty("nfs.security.appId", "wxid");
        AuthTokenProvider.setToken("tok");
        ask();
    }

    private void ask() {
        a = Pages.startScan("https://a.test");
        Pages.call(a, "nfs.app.wxLogin", "{}");
    }

    // WeChat's answer
    private String wxAnswers(int err, String code) throws Exception {
        // The SDK's login request is the next activity the app started; its extras rebuild the
        // SendAuth.Req.
        SendAuth.Req req = new SendAuth.Req(shadowOf(app).getNextStartedActivity().getExtras());
        // Scope and state are checked together: snsapi_userinfo and App.
        assertEquals("snsapi_userinfo App", req.scope + " " + req.state);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = err;
        resp.code = code;
        // Sends the reply back to the app as WeChat would, addressed to this package with the
        // sendresp content.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(app, args);
        // Evaluating an empty script replaces the page's last evaluated script, so Pages.answer
        // returns null until the new reply arrives. Without this, the loop below could return the
        // previous round's answer.
        Pages.fragment(a).getWebView().evaluateJavascript("", null);
        // The entry activity must pass the reply on and finish itself.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get().isFinishing());
        // The bind request runs off the main thread, so this polls up to 200 times at 50 ms, about
        // ten seconds. Each round runs the main looper so the answer can be delivered.
        for (int i = 0; i < 200 && Pages.answer(a) == null; i++) {
            Thread.sleep(50);
            Pages.idle();
        }
        // If the answer is still null after the wait, toString throws and the test fails.
        return Pages.answer(a).toString();
    }
}
