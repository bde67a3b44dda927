package com.netease.financial.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        System.clearProperty("nfs.server.apiBaseUrl");
        System.clearProperty("nfs.security.appId");
    }

    @Test
    public void notInstalled() throws Exception {
        ScanWebActivity a = Pages.startScan("https://a.example/");
        Pages.call(a, "nfs.app.wxLogin", "{}");
        assertEquals("{\"loginType\":0,\"msg\":\"\"}", Pages.answer(a).toString());
    }

    @Test
    public void bindOk() throws Exception {
        ScanWebActivity a = login();
        assertEquals(1, weChatAnswers(a, 0, "ok").getInt("loginType"));
    }

    @Test
    public void noCodeAndBind400() throws Exception {
        ScanWebActivity a = login();
        assertEquals("{\"loginType\":2,\"msg\":\"授权失败，请重试\"}", weChatAnswers(a, -2, null).toString());
        Pages.call(a, "nfs.app.wxLogin", "{}");
        assertEquals("{\"loginType\":2,\"msg\":\"已绑定\"}", weChatAnswers(a, 0, "used").toString());
    }

    /** WeChat installed (its package, signed with the certificate the SDK checks), the page asks to log in. */
    private ScanWebActivity login() throws Exception {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        Field sign = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sign.setAccessible(true);
        wx.signatures = new Signature[] {new Signature((String) sign.get(null))};
        shadowOf(app.getPackageManager()).installPackage(wx);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/security/bindWxInfo", new HttpHandler() {
            @Override
            public void handle(HttpExchange x) throws IOException {
                String body = new Scanner(x.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
                boolean valid = body.matches("\\{\"code\":\"\\w+\",\"scope\":\"app\"}")
                        && "tok".equals(x.getRequestHeaders().getFirst("x-auth-token"))
                        && "wxid".equals(x.getRequestHeaders().getFirst("AppId"));
                byte[] out = "{\"resultMessage\":\"已绑定\"}".getBytes("UTF-8");
                x.sendResponseHeaders(!valid ? 500 : body.contains("\"ok\"") ? 200 : 400, out.length);
                x.getResponseBody().write(out);
                x.close();
            }
        });
        server.start();
        System.setProperty("nfs.server.apiBaseUrl", "http://127.0.0.1:" + server.getAddress().getPort());
        System.setProperty("nfs.security.appId", "wxid");
        AuthTokenProvider.setToken("tok");
        ScanWebActivity a = Pages.startScan("https://a.example/");
        Pages.call(a, "nfs.app.wxLogin", "{}");
        return a;
    }

    /** WeChat got the request and answers the app's callback screen as WeChat does; the page's answer. */
    private JSONObject weChatAnswers(ScanWebActivity a, int err, String code) throws Exception {
        Intent req = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", req.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", new SendAuth.Req(req.getExtras()).scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = err;
        resp.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(app, args);
        Pages.fragment(a).getWebView().evaluateJavascript("", null);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get().isFinishing());
        for (int i = 0; i < 200 && Pages.answer(a) == null; i++) {
            Thread.sleep(50);
            Pages.idle();
        }
        return Pages.answer(a);
    }
}
