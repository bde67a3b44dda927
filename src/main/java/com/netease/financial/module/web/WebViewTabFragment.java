/*
 * Hosts a WebView tab and answers JavaScript bridge calls with native features: login and
 * lock-pattern screens, image choosing and preview, ID card and vehicle licence OCR, face liveness
 * capture, share dialogs, WeChat binding and unread counts. onCreateView binds the view and builds
 * the JsBridge, and onActivityCreated then registers every named handler on it, so the bridge must
 * exist before registration. Handlers that open another activity record themselves in handlerMap
 * under their request code, and onActivityResult offers each result to that handler before running
 * its own switch over the scan and face codes. Each handler keeps the JsMessage.Callback of its
 * latest call and answers it when the native flow finishes.
 */
package com.netease.financial.module.web;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ocr.ui.camera.CameraNativeHelper;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.netease.financial.NfsApplication;
import com.netease.financial.R;
import com.netease.financial.base.analytics.PageTracker;
import com.netease.financial.base.jsbridge.JsApi;
import com.netease.financial.base.jsbridge.JsMessage;
import com.netease.financial.base.lockpattern.LockPatternStore;
import com.netease.financial.base.photo.ImagePicker;
import com.netease.financial.base.photo.ImageUtils;
import com.netease.financial.base.photo.PhotoPreviewActivity;
import com.netease.financial.base.share.dialog.ScreenshotShareDialog;
import com.netease.financial.base.share.dialog.ShareDialog;
import com.netease.financial.base.share.dialog.ShareLoadingDialog;
import com.netease.financial.base.share.model.ShareData;
import com.netease.financial.common.config.ServerConfig;
import com.netease.financial.common.security.SecurityJNI;
import com.netease.financial.common.util.LogUtil;
import com.netease.financial.common.util.ToastUtil;
import com.netease.financial.common.util.prefs.ProtocolPrefs;
import com.netease.financial.common.util.prefs.UnreadPrefs;
import com.netease.financial.module.browser.MainBrowserActivity;
import com.netease.financial.module.browser.scan.ScanWebActivity;
import com.netease.financial.module.face.FaceLivenessExpActivity;
import com.netease.financial.module.face.LivenessResult;
import com.netease.financial.module.qrCode.QRScannerActivity;
import com.netease.financial.ui.base.BaseFragment;
import com.netease.financial.ui.dialog.BrowserDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Abstract only in getBaseUrl, which each concrete tab supplies and which is passed to the
 * JsBridge constructor; the bridge wiring and result routing are shared by all tabs.
 */
public abstract class WebViewTabFragment extends BaseFragment
{
    private static final String TAG = WebViewTabFragment.class.getSimpleName();

    /**
     * Filled by WebViewTabFragment$$ViewBinder during ButterKnife.bind in onCreateView and set
     * back to null by ButterKnife.unbind in onDestroyView, so it is usable only between those two
     * calls.
     */
    @Bind(R.id.webView)
    WebView webView;
    private JsBridge jsBridge;
    private FragmentHostListener listener;

    /**
     * Set by ImagePickerHandler.startCapture and read back by ImageResultHandler.getPendingUri;
     * both image pickers share this one field, so the most recent capture wins.
     */
    private Uri cameraUri;
    /**
     * Shared by the share dialogs and the WeChat login flow; nfs.menu.onMenuShare,
     * nfs.app.sharepanel.withData and nfs.app.wxLogin each overwrite it, so responses go to
     * whichever of these calls came last.
     */
    private JsMessage.Callback shareCallback;
    private ShareData shareData;
    /**
     * Maps "request_code_<n>" to the handler waiting for that activity result; there is one
     * handler per code, and a later putCallback for the same code replaces the earlier one.
     */
    private Map<String, ActivityResultHandler> handlerMap = new HashMap<>();
    /**
     * Empty until the OCR token request succeeds; initOcrToken skips the request once it is set.
     */
    private String ocrToken;
    /**
     * Kept so enableLogin can be called before the bridge exists; createJsBridge applies it to the
     * bridge it builds.
     */
    private boolean loginEnabled = false;
    /**
     * Arguments of the last nfs.showShareMenu call. Non-null means the page offered sharing: the
     * popup then shows its share button and showShareDialog reads its fields. Cleared by
     * nfs.hideShareMenu and by the bridge's page reset.
     */
    private JSONObject shareJson = null;

    /**
     * Held so onDestroy can unregister wxLoginReceiver with the same manager it was registered on.
     */
    LocalBroadcastManager localBroadcastManager;
    BroadcastReceiver wxLoginReceiver;
    /**
     * Callback of the latest nfs.app.captureFaceService call, answered in onActivityResult under
     * request code 2018.
     */
    private JsMessage.Callback faceCallback;

    public abstract String getBaseUrl();

    public WebView getWebView()
    {
        return this.webView;
    }

    public JsBridge getJsBridge()
    {
        return this.jsBridge;
    }

    /**
     * Works before or after onCreateView: the flag is stored for createJsBridge, and an existing
     * bridge is updated at once.
     */
    public void enableLogin()
    {
        this.loginEnabled = true;

        if (this.jsBridge != null)
        {
            this.jsBridge.enableLogin();
        }
    }

    /**
     * Handles the navigation and menu buttons, then always returns the superclass result, so the
     * base class still sees every click.
     */
    @Override
    public boolean onViewClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tv_nav_back:
                goBack();
                break;
            case R.id.tv_nav_close:
            	LogUtil.log("test","tv_nav_clost");
                this.jsBridge.close();
                break;
            case R.id.btn_share:
                showShareDialog();
                break;
            case R.id.btn_right:
                showPopupMenu(view);
                break;
            default:
                break;
        }

        return super.onViewClick(view);
    }

    /**
     * Builds a fresh popup on every call; its share button shows only while shareJson is set, and
     * every item dismisses the popup once it has acted.
     */
    public void showPopupMenu(final View view) {
        View contentView = LayoutInflater.from(this.getContext()).inflate(R.layout.item_popop, null,
                false);
        Button bt_scan = contentView.findViewById(R.id.btn_scan);
        Button bt_chat = contentView.findViewById(R.id.btn_chat);
        Button bt_share = contentView.findViewById(R.id.btn_pop_share);
        Button bt_browser = contentView.findViewById(R.id.btn_pop_browser);

        if (shareJson != null) {
            bt_share.setVisibility(View.VISIBLE);
        } else {
            bt_share.setVisibility(View.GONE);
        }
        // The final true makes the popup focusable, so it takes focus while it is open.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.anim.anim_pop);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        popupWindow.showAsDropDown(view, 45, 52);
        bt_scan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), QRScannerActivity.class);
                // Request code 1 reaches onActivityResult's switch, which opens ScanWebActivity
                // with the scanned value, unless a handler registered under code 1 claims the
                // result first.
                startActivityForResult(intent, 1);
                popupWindow.dismiss();
            }
        });
        bt_chat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getNavigator().showChat(getActivity());
                popupWindow.dismiss();
            }
        });
        bt_browser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                final BrowserDialog dialog = new BrowserDialog(getActivity(), R.style.dialog);
                dialog.show();
                // Prefills the dialog with the URL currently loaded in this tab.
                dialog.loadUrl(WebViewTabFragment.this.webView.getUrl());
                dialog.setCallback(new BrowserDialog.UrlCallback() {
                    @Override
                    public void onUrlSubmitted(String url) {
                        if (isLoginUrl(url) && !isLoginTarget(url)) {
                            WebViewTabFragment.this.webView.loadUrl(url);
                        } else {
                            final Intent intent = new Intent(WebViewTabFragment.this.getContext(),
                                    MainBrowserActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            intent.putExtra("browser_url", "fc://" + url);
                            getContext().startActivity(intent);
                        }
                    }
                });
                // 设置宽度
                Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
                // The dialog takes 80% of the display width, e.g. a 1080 px display gives a width
                // of 864.
                p.width = (int) (defaultDisplay.getWidth() * 0.8);
                dialog.getWindow().setAttributes(p);
            }
        });
        bt_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays 2 when shareJson has no integer "type", because getInt throws and the
                // catch keeps the default, so a missing type leads to the screenshot path; only
                // type 0 opens the plain share dialog.
                int type = 2;
                try {
                    type = shareJson.getInt("type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (type == 0) {
                    showShareDialog();
                } else {
                    final ShareLoadingDialog loadingDialog = new ShareLoadingDialog(getActivity(), R.style
                            .LoadingDialog);
                    loadingDialog.show();
                    // The capture does not run here: the listener is stored on the bridge and runs
                    // when the bridge delivers the screenshot message, and onScreenshotDone then
                    // tells the bridge the capture is finished.
                    jsBridge.setScreenshotListener(new JsMessage.Listener() {
                        @Override
                        public void onMessage(JsMessage.Callback callback, JSONObject arguments) {
                            Bitmap bitmap = null;
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // From Lollipop on, the whole page is drawn into a bitmap as wide as
                            // the view and as tall as content height times scale, e.g. 2000 × 1.5
                            // gives 3000 px; this relies on enableSlowWholeDocumentDraw in
                            // onCreateView. Older versions use capturePicture, and an empty
                            // picture leaves bitmap null.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                bitmap = Bitmap.createBitmap(webView.getWidth(), (int)
                                        (webView.getContentHeight() * webView.getScale()), Bitmap
                                        .Config.ARGB_8888);
                                Canvas canvas = new Canvas(bitmap);
                                webView.draw(canvas);
                            } else {
                                Picture picture = webView.capturePicture();
                                int width = picture.getWidth();
                                int height = picture.getHeight();
                                if (width > 0 && height > 0) {
                                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config
                                            .ARGB_8888);
                                    picture.draw(new Canvas(bitmap));
                                }
                            }
                            loadingDialog.dismiss();
                            // buildShareData has already shown the screenshot dialog with this
                            // ShareData, so the bitmap is attached to the same object the dialog
                            // holds.
                            ShareData data = buildShareData();
                            data.bitmap = bitmap;
                            jsBridge.onScreenshotDone();
                        }
                    });
                }
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Writes the bitmap as a quality-90 JPEG to one fixed file name in the external storage root,
     * deleting any earlier copy first. It returns that path whether or not the write succeeded, so
     * every call yields the same path.
     */
    public String saveBitmap(Bitmap mBitmap) {
        final String SAVE_PIC_PATH = Environment.getExternalStorageDirectory().getPath();
        String savePath = SAVE_PIC_PATH + "/xyz.jpg";
        File file = new File(savePath);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return savePath;

    }

    /**
     * Returns null instead of throwing when the file is missing, cannot be decoded or is too large
     * to decode, since both exceptions and OutOfMemoryError are caught.
     */
    public Bitmap decodeFile(String path) {
        Bitmap mBitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            mBitmap = BitmapFactory.decodeFile(path, opts);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return mBitmap;
    }

    /**
     * Shows the screenshot share dialog at once with the page title and no bitmap yet, wired to
     * the current shareCallback, and returns the data so the caller can add the bitmap afterwards.
     */
    private ShareData buildShareData() {
        final ShareData data = new ShareData();
        data.title = webView.getTitle();
        data.bitmap = null;
        ScreenshotShareDialog shareDialog = new ScreenshotShareDialog(getActivity());
        shareDialog.setCallback(shareCallback);
        shareDialog.setShareData(data);
        shareDialog.show();
        return data;
    }

    /**
     * && binds tighter than ||, so this reads loginEnabled || (url non-empty && url contains the
     * server domain): once login is enabled every URL counts, otherwise only URLs on
     * ServerConfig's domain do.
     */
    private boolean isLoginUrl(String url) {
        return this.loginEnabled || !TextUtils.isEmpty(url)
                && url.contains(ServerConfig.getDomain());
    }

    /**
     * True when the raw encoded query contains "target=nologin" or "target=login" as a substring;
     * a URL with no query, or an empty one, gives false.
     */
    private boolean isLoginTarget(String url) {
        Uri uri = Uri.parse(url);
        String query = uri.getEncodedQuery();
        boolean isLogin = false;
        if (!TextUtils.isEmpty(query)) {
            if (query.contains("target=nologin")) {
                isLogin = true;
            } else if (query.contains("target=login")) {
                isLogin = true;
            }
        }
        return isLogin;
    }

    /**
     * Must run after ButterKnife.bind, because the bridge is built around the bound web view; it
     * also passes on the host listener captured in onAttach and applies a login flag that was set
     * earlier.
     */
    private void createJsBridge()
    {
        this.jsBridge = new JsBridge(getActivity(), this, this.webView, getBaseUrl());
        this.jsBridge.setHostListener(this.listener);
        // When the bridge resets page state, the share offer is dropped, so the popup hides its
        // share button until the new page calls nfs.showShareMenu again.
        this.jsBridge.setPageResetListener(new PageResetListener()
        {
            @Override
            public void onStateReset()
            {
                shareJson = null;
            }
        });
        if (this.loginEnabled)
        {
            this.jsBridge.enableLogin();
        }
    }

    private void goBack()
    {
        this.jsBridge.goBack();
    }

    /**
     * Maps bridge method names to handlers; one handler object may serve several names and tells
     * them apart through callback.getMethod(). Called from onActivityCreated, after
     * createJsBridge, because jsBridge must already be non-null.
     */
    private void registerAllHandlers()
    {
        LoginHandler loginHandler = new LoginHandler();
        this.jsBridge.registerHandler("nfs.navigateToLoginScreen", loginHandler);
        LockPatternHandler lockPatternHandler = new LockPatternHandler();
        this.jsBridge.registerHandler("nfs.showLockPatternCreateScreen", lockPatternHandler);
        this.jsBridge.registerHandler("nfs.showLockPatternResetScreen", lockPatternHandler);
        IdCardHandler idCardHandler = new IdCardHandler();
        this.jsBridge.registerHandler("nfs.image.recognizeIDcard", idCardHandler);
        VehicleLicenseHandler vehicleLicenseHandler = new VehicleLicenseHandler();
        this.jsBridge.registerHandler("nfs.image.recognizeVehicle", vehicleLicenseHandler);
        // The option-menu and title calls are ignored while no host listener is attached, for
        // example after onDetach.
        this.jsBridge.registerHandler("nfs.menu.showOptionMenu", new JsApi.Handler()
        {
            @Override
            public void handle(JsMessage.Callback callback)
            {
                if (WebViewTabFragment.this.listener != null)
                {
                    WebViewTabFragment.this.listener.showOptionMenu();
                }
            }
        });
        this.jsBridge.registerHandler("nfs.menu.hideOptionMenu", new JsApi.Handler()
        {
            @Override
            public void handle(JsMessage.Callback callback) {
                if (WebViewTabFragment.this.listener != null)
                {
                    WebViewTabFragment.this.listener.hideOptionMenu();
                }
            }
        });
        // Only stores the callback and the parsed share data; nothing is shown until the user taps
        // share, and showShareDialog then builds its own ShareData from the page and shareJson.
        this.jsBridge.registerHandler("nfs.menu.onMenuShare", new JsApi.Handler()
        {
            @Override
            public void handle(JsMessage.Callback callback)
            {
                WebViewTabFragment.this.shareCallback = callback;
                WebViewTabFragment.this.shareData = ShareData.fromJson(callback.getArguments());
            }
        });
        this.jsBridge.registerHandler("nfs.account.setUnreadPrivateMessageCount", new JsApi.Handler()
        {
            @Override
            public void handle(JsMessage.Callback callback)
            {
                WebViewTabFragment.this.handleCount(callback);
            }
        });
        this.jsBridge.registerHandler("nfs.setTitle", new JsApi.Handler() {
            @Override
            public void handle(JsMessage.Callback callback) {
                if (WebViewTabFragment.this.listener != null) {
                    WebViewTabFragment.this.listener.setTitle(callback.getArguments().optString("title"));
                }
            }
        });
        ProtocolHandler protocolHandler = new ProtocolHandler();
        this.jsBridge.registerHandler("nfs.getUserProtocols", protocolHandler);
        this.jsBridge.registerHandler("nfs.cleanAppProtocols", protocolHandler);
        // Stores the page's share arguments for the popup menu and showShareDialog; nothing is
        // shown yet.
        this.jsBridge.registerHandler("nfs.showShareMenu", new JsApi.Handler() {
            @Override
            public void handle(JsMessage.Callback callback) {
                shareJson = callback.getArguments();
            }
        });
        this.jsBridge.registerHandler("nfs.hideShareMenu", new JsApi.Handler() {
            @Override
            public void handle(JsMessage.Callback callback) {
                shareJson = null;
            }
        });
        // Unlike nfs.showShareMenu, this opens a share dialog at once, built from the arguments of
        // this call.
        this.jsBridge.registerHandler("nfs.app.sharepanel.withData", new JsApi.Handler() {
            @Override
            public void handle(JsMessage.Callback callback) {
                shareCallback = callback;
                showShare(callback.getArguments());
            }
        });
        // Takes over shareCallback, through which startWeChatLogin and bindWeChat report the
        // outcome as a loginType/msg object.
        this.jsBridge.registerHandler("nfs.app.wxLogin", new JsApi.Handler() {
            @Override
            public void handle(JsMessage.Callback callback) {
                shareCallback = callback;
                startWeChatLogin();
            }
        });
        this.jsBridge.registerHandler("nfs.app.captureFaceService", new JsApi.Handler() {
            @Override
            public void handle(JsMessage.Callback callback) {
                faceCallback = callback;
                startFaceLiveness();
            }
        });
    }

    /**
     * Initialises the face SDK and replaces its config on every call, then opens
     * FaceLivenessExpActivity under request code 2018, whose result onActivityResult sends to
     * faceCallback.
     */
    private void startFaceLiveness() {
        FaceSDKManager.getInstance().initialize(getActivity().getApplicationContext(),
                "fc18-face-face-android", "idl-license.face-android");
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        List<LivenessTypeEnum> livenessList = new ArrayList<>();
        // 眨眼
        livenessList.add(LivenessTypeEnum.Eye);
        // 张嘴
        livenessList.add(LivenessTypeEnum.Mouth);
        // 向左或者右转头
        livenessList.add(LivenessTypeEnum.HeadLeftOrRight);
        config.setLivenessTypeList(livenessList);
        config.setLivenessRandom(true);
        // 设置模糊度阈值
        config.setBlurnessValue(0.5F);
        // 设置光照阈值
        config.setBrightnessValue(40.0F);
        // 设置图片裁剪大小
        config.setCropFaceValue(400);
        // 设置人脸上下左右偏转角度
        config.setHeadPitchValue(15);
        config.setHeadRollValue(15);
        config.setHeadYawValue(15);
        // 设置人脸检测最小阈值
        config.setMinFaceSize(200);
        // 设置非人脸阈值
        config.setNotFaceValue(0.6F);
        // 设置遮挡阈值
        config.setOcclusionValue(0.5F);
        // 设置是否进行人脸图片质量检测
        config.setCheckFaceQuality(true);
        config.setLivenessRandomCount(3);
        config.setFaceDecodeNumberOfThreads(2);
        FaceSDKManager.getInstance().setFaceConfig(config);

        Intent intent = new Intent(getContext(), FaceLivenessExpActivity.class);
        startActivityForResult(intent, 2018);

    }

    /**
     * Starts from the page title and URL, then overrides them with the call's arguments: title
     * falls back to the page title, chat and imgSrc to null. shareLink has no default, so a
     * missing key throws JSONException; because it is read last, the page URL stays and the
     * earlier fields remain set.
     */
    private void showShare(JSONObject data) {
        final ShareData shareData = new ShareData();
        shareData.title = webView.getTitle();
        shareData.shareLink = webView.getUrl();

        final ShareDialog dialog = new ShareDialog(this.getActivity(), 1);
        dialog.setCallback(shareCallback);
        if (data != null) {
            try {
                shareData.title = data.optString("title", shareData.title);
                shareData.chat = data.optString("chat", null);
                shareData.imgSrc = data.optString("imgSrc", null);
                shareData.shareLink = data.getString("shareLink");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dialog.setShareJson(data);
        }
        dialog.setShareData(shareData);
        dialog.show();
    }

    /**
     * Answers loginType 0 at once when the app is not installed. Otherwise it sends the auth
     * request and waits for a local broadcast with action nfs.app.wxLogin, whose "code" extra is
     * passed to bindWeChat.
     */
    private void startWeChatLogin() {
        final NfsApplication app = NfsApplication.getInstance();
        if (!app.wxApi.isWXAppInstalled()) {
            shareCallback.respond(buildResult(0, ""));
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "App";
        app.wxApi.sendReq(req);
        localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        // Removes a receiver left from an earlier unfinished login, so only one receiver waits at
        // a time.
        if (wxLoginReceiver != null) {
            localBroadcastManager.unregisterReceiver(wxLoginReceiver);
        }
        wxLoginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver unregisters itself on the first broadcast, so each login request is
                // answered once; an empty or missing code answers loginType 2.
                localBroadcastManager.unregisterReceiver(wxLoginReceiver);
                final String code = intent.getStringExtra("code");
                if (TextUtils.isEmpty(code)) {
                    shareCallback.respond(buildResult(2, "授权失败，请重试"));
                } else {
                    bindWeChat(code);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("nfs.app.wxLogin");
        localBroadcastManager.registerReceiver(wxLoginReceiver, filter);
    }

    /**
     * Posts the auth code to the bindWxInfo endpoint as the JSON body {"code": code, "scope":
     * "app"} with the auth token header, on a new thread, and reads the response on the main
     * thread.
     */
    private void bindWeChat(final String code) {
        Observable
                .create(new Observable.OnSubscribe() {
                    @Override
                    public void call(Object o) {
                        Subscriber subscriber = (Subscriber) o;
                        try {
                            HttpClient httpClient = new DefaultHttpClient();
                            HttpPost httpPost = new HttpPost(ServerConfig.getApiBaseUrl() + "/v1/security/bindWxInfo");
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("code", code);
                            jsonObject.put("scope", "app");
                            httpPost.setEntity(new StringEntity(jsonObject.toString(), "utf-8"));
                            httpPost.addHeader("x-auth-token", new AuthTokenProvider().getToken());
                            httpPost.addHeader("AppId", SecurityJNI.a());
                            HttpResponse response = httpClient.execute(httpPost);
                            // Buffering keeps the body in memory, so onNext can still read it
                            // after the request thread has finished.
                            if (response.getEntity() != null) {
                                response.setEntity(new BufferedHttpEntity(response.getEntity()));
                            }
                            subscriber.onNext(response);
                        } catch (Exception e) {
                            // A failed request answers loginType 2 here, and onNext is never
                            // called.
                            e.printStackTrace();
                            shareCallback.respond(buildResult(2, "授权失败，请重试"));
                        }
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // Runs on the main thread because of the last observeOn. Status 200
                        // answers loginType 1 with an empty msg; 400 answers 2 with the body's
                        // resultMessage, or the default message when the body is empty; any other
                        // status, or a failure reading the 400 body, answers 2 with the default
                        // message.
                        HttpResponse response = (HttpResponse) o;
                        if (response.getStatusLine().getStatusCode() == 200) {
                            shareCallback.respond(buildResult(1, ""));
                        } else if (response.getStatusLine().getStatusCode() == 400) {
                            HttpEntity result = response.getEntity();
                            try {
                                String resp = EntityUtils.toString(result, "utf-8");
                                Log.e("test", resp);
                                String msg = "授权失败，请重试";
                                if (!TextUtils.isEmpty(resp)) {
                                    JSONObject respJson = new JSONObject(resp);
                                    msg = respJson.optString("resultMessage");
                                }
                                shareCallback.respond(buildResult(2, msg));
                            } catch (Exception e) {
                                e.printStackTrace();
                                shareCallback.respond(buildResult(2, "授权失败，请重试"));
                            }
                        } else {
                            shareCallback.respond(buildResult(2, "授权失败，请重试"));
                        }
                    }
                });
    }

    /**
     * Builds {"loginType": type, "msg": msg}; in this file type is 0 when the app is missing, 1 on
     * success and 2 on failure.
     */
    private JSONObject buildResult(int type, String msg) {
        JSONObject result = new JSONObject();
        try {
            result.put("loginType", type);
            result.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Updates the stored unread count only when the page sent a "count" key; a value optInt cannot
     * read as a number becomes 0, e.g. {"count": "x"} stores 0 while {"count": "5"} stores 5.
     */
    private void handleCount(JsMessage.Callback callback)
    {
        JSONObject json = callback.getArguments();

        if (json.has("count"))
        {
            int count = json.optInt("count");
            UnreadPrefs.setUnreadCount(count);
            refreshUnreadCount();
        }
    }

    /**
     * Keys are "request_code_" plus the number, e.g. code 4 gives "request_code_4"; putCallback,
     * getCallback and removeCallback must build the key the same way.
     */
    private void putCallback(int requestCode, ActivityResultHandler handler)
    {
        this.handlerMap.put("request_code_" + requestCode, handler);
    }

    private void removeCallback(int requestCode)
    {
        this.handlerMap.remove("request_code_" + requestCode);
    }

    private ActivityResultHandler getCallback(int requestCode)
    {
        String key = "request_code_" + requestCode;
        return this.handlerMap.get(key);
    }

    /**
     * Follows the same override rules as showShare, but reads the stored shareJson and writes the
     * result into the shareData field, replacing any ShareData set by nfs.menu.onMenuShare.
     */
    private void showShareDialog() {
        shareData = new ShareData();
        shareData.title = webView.getTitle();
        shareData.shareLink = webView.getUrl();

        final ShareDialog dialog = new ShareDialog(this.getActivity());
        dialog.setCallback(shareCallback);
        if (shareJson != null) {
            try {
                shareData.title = shareJson.optString("title", shareData.title);
                shareData.chat = shareJson.optString("chat", null);
                shareData.imgSrc = shareJson.optString("imgSrc", null);
                shareData.shareLink = shareJson.getString("shareLink");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dialog.setShareJson(shareJson);
        }
        dialog.setShareData(shareData);
        dialog.show();
    }

    /**
     * Only RESULT_OK maps to "success"; RESULT_CANCELED and every other code map to "fail".
     */
    private String resultString(int resultCode)
    {
        return resultCode == Activity.RESULT_OK ? "success" : "fail";
    }

    /**
     * Each method gets its own ImagePickerHandler with its own ImageResultHandler, so chooseImage
     * and previewImage keep separate callbacks and options; both share the fragment's cameraUri.
     */
    private void registerImagePickers()
    {
        ImagePickerHandler chooseImageHandler = new ImagePickerHandler(this.getActivity());
        this.jsBridge.registerHandler("nfs.image.chooseImage",
                (ImagePickerHandler.ImageResultHandler) chooseImageHandler.getResultHandler());

        ImagePickerHandler previewImageHandler = new ImagePickerHandler(this.getActivity());
        this.jsBridge.registerHandler("nfs.image.previewImage",
                (ImagePickerHandler.ImageResultHandler) previewImageHandler.getResultHandler());
    }

    /**
     * Requests an OCR access token only while none is stored; on success the token is kept and the
     * native camera license is initialised, which onDestroy later releases.
     */
    private void initOcrToken() {
        Log.e("test", "initOcrAccessToken");
        if (TextUtils.isEmpty(ocrToken)) {
            OCR.getInstance().initAccessToken(new OnResultListener<AccessToken>() {
                @Override
                public void onResult(AccessToken accessToken) {
                    String token = accessToken.getAccessToken();
                    ocrToken = token;
                    initOcrLicense();
                }

                @Override
                public void onError(OCRError error) {
                }
            }, getActivity().getApplicationContext());
        }
    }

    /**
     * Takes the license from the OCR singleton, so it runs only after the access token has
     * arrived; failures are only logged, with codes 10 to 12 mapped to fixed messages and any
     * other code logged as its number.
     */
    private void initOcrLicense() {
        CameraNativeHelper.init(getContext(), OCR.getInstance().getLicense(),
                new CameraNativeHelper.CameraNativeInitCallback() {
                    @Override
                    public void onError(int errorCode, Throwable e) {
                        String msg;
                        switch (errorCode) {
                            case 10:
                                msg = "加载so失败，请确保apk中存在ui部分的so";
                                break;
                            case 11:
                                msg = "授权本地质量控制token获取失败";
                                break;
                            case 12:
                                msg = "本地质量控制";
                                break;
                            default:
                                msg = String.valueOf(errorCode);
                        }
                        LogUtil.log("test", "本地质量控制初始化错误，错误原因： " + msg);
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Handler registration waits until here because jsBridge is created in onCreateView, which
        // runs before this callback.
        super.onActivityCreated(savedInstanceState);
        registerImagePickers();
        registerAllHandlers();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A handler registered for this code sees the result first; if it returns true it is
        // removed and nothing else runs. If there is no handler or it returns false, the
        // superclass and the switch below see the result, so a code used by both a handler and the
        // switch reaches the switch only when no handler claims it.
        ActivityResultHandler handler = getCallback(requestCode);
        if (handler != null && handler.onActivityResultHandled(requestCode, resultCode, data)) {
            removeCallback(requestCode);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // 处理扫码结果
                if (null != data) {
                    // A scan result without a data intent is ignored; otherwise the scanned text
                    // opens in ScanWebActivity.
                    String uriStr = data.getStringExtra("QRcodeValue");
                    Intent intent = new Intent(getContext(), ScanWebActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    intent.putExtra("browser_url", uriStr);
                    getContext().startActivity(intent);
                }
                break;
            case 2018:
                // On RESULT_OK the page gets the activity's "result" extra, plus the captured
                // images when it is "1"; any other value also shows a toast. The static
                // LivenessResult.faceImages is cleared afterwards, so the next capture starts
                // empty.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("result", data.getStringExtra("result"));
                        if ("1".equals(data.getStringExtra("result"))) {
                            result.put("images", LivenessResult.faceImages);
                        } else {
                            ToastUtil.show(getActivity(), "检测超时，请重试");
                        }
                        if (faceCallback != null) {
                            faceCallback.respond(result);
                        }
                        LivenessResult.faceImages = null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A cancelled or failed capture answers {"result": "0"} with no images.
                    JSONObject result = new JSONObject();
                    try {
                        result.put("result", "0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (faceCallback != null) {
                        faceCallback.respond(result);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            // The host activity must implement FragmentHostListener, or attaching fails with a
            // ClassCastException; when a bridge already exists, it gets the new listener as well.
            listener = (FragmentHostListener)context;
            if (this.jsBridge != null)
            {
                this.jsBridge.setHostListener(this.listener);
            }
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initOcrToken();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Must run before the layout's web view is created; it lets WebView.draw render the
            // whole document rather than only the visible part, which the screenshot share relies
            // on.
            WebView.enableSlowWholeDocumentDraw();
        }

        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        ButterKnife.bind(this, view);

        createJsBridge();
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the native camera model set up by initOcrLicense and unregisters a WeChat
        // receiver that is still waiting for a code.
        CameraNativeHelper.release();
        if (wxLoginReceiver != null) {
            localBroadcastManager.unregisterReceiver(wxLoginReceiver);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Sets webView back to null through the view binder, so nothing may use webView after this
        // point.
        ButterKnife.unbind(this);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared here and on the bridge so neither calls into the detached host; the option-menu
        // and title handlers check for null.
        this.listener = null;
        if (this.jsBridge != null)
        {
            this.jsBridge.setHostListener(null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        this.jsBridge.onHiddenChanged(hidden);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registers the page by the web view's current URL and title; onStop ends it, so the two
        // calls stay paired.
        PageTracker.setCurrentPage(this.webView.getUrl(), this.webView.getTitle());
        PageTracker.onPageStart(this.webView.getUrl(), this.webView.getTitle());
    }

    @Override
    public void onStop()
    {
        super.onStop();
        PageTracker.onPageEnd();
    }

    /**
     * Implemented by the host activity. The fragment calls setTitle, showOptionMenu and
     * hideOptionMenu itself and also hands the listener to the bridge through setHostListener.
     */
    public interface FragmentHostListener
    {
        void setTitle(String title);
        void setTitleBarColor(int color);

        void setRefreshEnabled(boolean enabled);

        void hideNavigation();

        void showNavigation();

        void hideOptionMenu();

        void showOptionMenu();
    }

    /**
     * Set on the bridge in createJsBridge; the fragment uses it only to clear shareJson.
     */
    public interface PageResetListener
    {
        void onStateReset();
    }

    /**
     * Gson turns this into {"localIds": [...]}, e.g. two paths give {"localIds":["p1","p2"]}; the
     * page receives this string both for path lists and for base64 head portraits.
     */
    private class LocalIdsBody {
        @SerializedName("localIds")
        private List<String> localIds;

        public void setLocalIds(List<String> localIds) {
            this.localIds = localIds;
        }
    }

    /**
     * Ties an ImagePicker to this fragment: captures go through the fragment's
     * startActivityForResult and are registered in handlerMap, and request code 5 handles the
     * return from PhotoPreviewActivity.
     */
    private final class ImagePickerHandler extends ImagePicker
    {
        private final ImagePicker.ResultHandler resultHandler;
        /**
         * Callback of a previewImage call, copied from ImageResultHandler.handle; used only by the
         * request-code-5 branch.
         */
        private JsMessage.Callback callback;

        public ImagePickerHandler(Context context)
        {
            super(context);
            this.resultHandler = new ImageResultHandler();
        }

        @Override
        public ImagePicker.ResultHandler getResultHandler()
        {
            return this.resultHandler;
        }

        /**
         * Stores the capture target where getPendingUri can find it, then registers this picker
         * under the request code before starting, so onActivityResult routes the result back here.
         */
        @Override
        public void startCapture(Intent intent, int requestCode, Uri uri)
        {
            WebViewTabFragment.this.cameraUri = uri;
            WebViewTabFragment.this.putCallback(requestCode, this);
            WebViewTabFragment.this.startActivityForResult(intent, requestCode);
        }

        @Override
        public boolean onActivityResultHandled(int requestCode, int resultCode, Intent data)
        {
            boolean isResultHandled = true;

            switch (requestCode)
            {
                // RESULT_OK with isPreviewBack answers type 1; RESULT_OK without it reopens the
                // picker through onClick; cancelling with isPreviewBack answers type 0, and
                // cancelling without it sends nothing. Any other code goes to ImagePicker's own
                // handling.
                case 5:
                    boolean isPreviewBack = data.getBooleanExtra("isPreviewBack",
                            false);
                    if (resultCode == Activity.RESULT_OK) {
                        if (isPreviewBack) {
                            callback.respond("type", 1);
                        } else {
                            onClick(WebViewTabFragment.this.webView);
                        }
                    } else {
                        if (isPreviewBack) {
                            callback.respond("type", 0);
                        }
                    }
                    break;
                default:
                    isResultHandled = super.onActivityResultHandled(requestCode, resultCode, data);
            }
            return isResultHandled;
        }

        /**
         * Serves both as the bridge handler and as the picker's result sink: handle reads the
         * call's options, and the selection callbacks answer the stored callback.
         */
        private final class ImageResultHandler extends ImagePicker.ResultHandler
                implements JsApi.Handler
        {
            /**
             * Receives chosen images; it is a separate field from the outer
             * ImagePickerHandler.callback, which serves the preview.
             */
            private JsMessage.Callback callback;
            private boolean headPortrait = false;
            /**
             * Stays 9 until readOptions or previewImage sets it; getMaxCount exposes it to
             * ImagePicker.
             */
            private int maxCount = 9;

            private ImageResultHandler() {
                super();
            }

            @Override
            public void onImageSelected(Uri uri) throws FileNotFoundException {
                // Head portraits are sent as base64 image data inside localIds; other single picks
                // are sent as file paths.
                if (headPortrait) {
                    String json = toJsonFromUri(uri);
                    callback.respond(json);
                } else {
                    List<Uri> list = new ArrayList<>();
                    list.add(uri);
                    List<String> pathList = toPathList(list);
                    String json = toLocalIdsJson(pathList);
                    callback.respond(json);
                }
            }

            private String toJsonFromUri(Uri uri) throws FileNotFoundException {
                String image = ImageUtils.toBase64(ImageUtils.loadImage(ImagePickerHandler.this.context,
                        uri));
                List<String> list = new ArrayList<>();
                list.add(image);
                return toLocalIdsJson(list);
            }

            private String toLocalIdsJson(List<String> list) {
                LocalIdsBody body = new LocalIdsBody();
                body.setLocalIds(list);
                return new Gson().toJson(body);
            }

            @Override
            public void onImagesSelected(final List<Uri> uris) {
                // Path lookup runs on a new thread, and the answer is posted back to the UI
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<String> paths = toPathList(uris);
                        final String json = toLocalIdsJson(paths);
                        WebViewTabFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.respond(json);
                            }
                        });
                    }
                }).start();
            }

            /**
             * A head-portrait request always limits selection to one image; otherwise the limit
             * comes from the call, e.g. {"count": 3} gives 3 and no count gives 9.
             */
            private void readOptions(JsMessage.Callback callback) {
                headPortrait = isHeadPortraitRequest(callback);
                if (headPortrait) {
                    maxCount = 1;
                } else {
                    maxCount = readCount(callback);
                }
            }

            @Override
            public boolean isHeadPortrait() {
                return headPortrait;
            }

            @Override
            public int getMaxCount() {
                return maxCount;
            }

            @Override
            public void onPreviewClosed() {
            }

            /**
             * chooseImage reads the options and opens the picker; previewImage decodes the base64
             * "image" argument, writes it out with saveBitmap and opens PhotoPreviewActivity with
             * that path under request code 5.
             */
            @Override
            public void handle(JsMessage.Callback callback)
            {
                this.callback = callback;

                if ("nfs.image.chooseImage".equals(callback.getMethod()))
                {
                    readOptions(callback);
                    ImagePickerHandler.this.onClick(WebViewTabFragment.this.webView);
                } else if ("nfs.image.previewImage".equals(callback.getMethod())) {
                    headPortrait = false;
                    maxCount = 1;
                    try {
                        String image = callback.getArguments().getString("image");
                        Intent intent = new Intent(WebViewTabFragment.this.getActivity(), PhotoPreviewActivity.class);
                        byte[] decodeBytes = Base64.decode(image, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decodeBytes, 0, decodeBytes
                                .length);
                        intent.putExtra("image",
                                WebViewTabFragment.this.saveBitmap(bitmap));
                        // Hands the callback to the outer picker, whose request-code-5 branch
                        // answers it when the preview closes.
                        ImagePickerHandler.this.callback = this.callback;
                        WebViewTabFragment.this.putCallback(5, ImagePickerHandler
                                .this);
                        WebViewTabFragment.this.startActivityForResult(intent,
                                5);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            /**
             * A present "count" that optInt cannot read as a number falls back to 9, as does a
             * missing key.
             */
            private int readCount(JsMessage.Callback callback)
            {
                int count = 9;

                JSONObject json = callback.getArguments();

                if (json.has("count"))
                {
                    count = json.optInt("count", 9);
                }
                return count;
            }

            /**
             * Only isHeadPortrait equal to 1 counts; a missing key, 0 or any other value gives
             * false.
             */
            private boolean isHeadPortraitRequest(JsMessage.Callback callback)
            {
                JSONObject json = callback.getArguments();

                if (json.optInt("isHeadPortrait", 0) == 1)
                {
                    return true;
                }

                return false;
            }

            @Override
            public Uri getPendingUri()
            {
                return WebViewTabFragment.this.cameraUri;
            }

            /**
             * Produces one entry per URI, in the same order, with whatever ImageUtils.getPath
             * returns for each.
             */
            private List<String> toPathList(List<Uri> selectedImages)
            {
                List<String> paths = new ArrayList<>();
                String path = null;
                for (Uri uri : selectedImages) {
                    path = ImageUtils.getPath(WebViewTabFragment.this.getActivity(),
                            uri);
                    paths.add(path);
                }
                return paths;
            }
        }
    }

    /**
     * Answers nfs.getUserProtocols with the stored protocols string under "data", and
     * nfs.cleanAppProtocols by storing an empty string and answering success true; any other
     * method gets no response.
     */
    private final class ProtocolHandler
            implements JsApi.Handler
    {
        private ProtocolHandler()
        {
        }

        @Override
        public void handle(JsMessage.Callback callback)
        {
            if ("nfs.getUserProtocols".equals(callback.getMethod())) {
                String protocol = ProtocolPrefs.getProtocols();
                callback.respond("data", protocol);
            } else if ("nfs.cleanAppProtocols".equals(callback.getMethod())) {
                ProtocolPrefs.setProtocols("");
                callback.respond("success", true);
            }
        }
    }

    /**
     * Returning true consumes the result and removes the handler from handlerMap; false leaves it
     * registered and lets onActivityResult's own switch run.
     */
    public interface ActivityResultHandler
    {
        boolean onActivityResultHandled(int requestCode, int resultCode, Intent data);
    }

    /**
     * Uses request code 4: the login screen's result is answered as {"result": "success"} plus
     * clientId, accessToken and userId from the result intent, or as {"result": "fail"} alone.
     */
    private final class LoginHandler
            implements JsApi.Handler, WebViewTabFragment.ActivityResultHandler
    {
        private JsMessage.Callback loginCallback;

        private LoginHandler()
        {
        }

        @Override
        public void handle(JsMessage.Callback callback)
        {
            if ("nfs.navigateToLoginScreen".equals(callback.getMethod()))
            {
                this.loginCallback = callback;
                WebViewTabFragment.this.putCallback(4, this);
                WebViewTabFragment.this.getNavigator().showLoginScreen(WebViewTabFragment.this, 4);
            }
        }

        @Override
        public boolean onActivityResultHandled(int requestCode, int resultCode, Intent data) {
            // Code 4 is always reported as handled, even with no stored callback, so the
            // registration is removed either way.
            boolean isResultHandled = true;
            switch (requestCode) {
                case 4:
                    if (this.loginCallback != null) {
                        String result = WebViewTabFragment.this.resultString(resultCode);
                        if (resultCode == Activity.RESULT_OK) {
                            Bundle bundle = new Bundle();
                            bundle.putString("result", result);
                            bundle.putString("clientId", data.getStringExtra("clientId"));
                            bundle.putString("accessToken", data.getStringExtra("accessToken"));
                            bundle.putString("userId", data.getStringExtra("userId"));
                            this.loginCallback.respond(bundle);
                        } else {
                            this.loginCallback.respond("result", result);
                        }
                    }
                    break;
                default:
                    isResultHandled = false;
            }
            return isResultHandled;
        }
    }

    /**
     * Serves two flows with three request codes: create uses 2, while reset first validates the
     * current pattern under code 1 and then creates a new one under code 3; each flow keeps its
     * own callback.
     */
    private final class LockPatternHandler
            implements JsApi.Handler, WebViewTabFragment.ActivityResultHandler
    {
        private JsMessage.Callback createCallback;
        private JsMessage.Callback resetCallback;

        private LockPatternHandler()
        {
        }

        @Override
        public void handle(JsMessage.Callback callback)
        {
            if ("nfs.showLockPatternCreateScreen".equals(callback.getMethod()))
            {
                this.createCallback = callback;
                String userId = this.createCallback.getArguments().optString("userId");
                // The create screen opens only when LockPatternStore has no pattern for this
                // userId.
                if (!LockPatternStore.hasPattern(userId))
                {
                    WebViewTabFragment.this.putCallback(2, this);
                    WebViewTabFragment.this.getNavigator().showLockPatternCreateScreen(WebViewTabFragment.this, userId, 2);
                }
            } else if ("nfs.showLockPatternResetScreen".equals(callback.getMethod())) {
                this.resetCallback = callback;
                String clientId = this.resetCallback.getArguments().optString("clientId");
                String headUrl = this.resetCallback.getArguments().optString("headPortraitUrl");
                String userId = this.resetCallback.getArguments().optString("userId");
                String prompt = WebViewTabFragment.this.getString(R.string.next_prompt);
                WebViewTabFragment.this.putCallback(1, this);
                WebViewTabFragment.this.getNavigator().showLockPatternValidateScreen(
                        WebViewTabFragment.this, clientId, headUrl, userId, prompt, 1);
            }
        }

        @Override
        public boolean onActivityResultHandled(int requestCode, int resultCode, Intent data) {
            boolean isResultHandled = true;
            switch (requestCode) {
                // A passed validation chains to the create screen under code 3, and the reset call
                // is answered only when that finishes; a failed validation answers "fail" now.
                // E.g. validate OK then create OK gives {"result": "success"}.
                case 1:
                    if (this.resetCallback != null) {
                        if (resultCode == Activity.RESULT_OK) {
                            String userId = this.resetCallback.getArguments().optString("userId");
                            WebViewTabFragment.this.putCallback(3, this);
                            WebViewTabFragment.this.getNavigator().showLockPatternCreateScreen(WebViewTabFragment.this, userId,
                                    3);
                        } else {
                            this.resetCallback.respond("result", WebViewTabFragment.this.resultString(resultCode));
                        }
                    }
                    break;
                case 3:
                    if (this.resetCallback != null) {
                        this.resetCallback.respond("result", WebViewTabFragment.this.resultString(resultCode));
                    }
                    break;
                case 2:
                    if (this.createCallback != null) {
                        this.createCallback.respond("result", WebViewTabFragment.this.resultString(resultCode));
                    }
                    break;
                default:
                    isResultHandled = false;
                    break;
            }
            return isResultHandled;
        }

    }

    /**
     * Captures a photo with the OCR camera into pic.jpg under request code 200, runs vehicle
     * licence recognition on it, and answers with a Bundle of the recognised fields and the photo
     * as base64.
     */
    private final class VehicleLicenseHandler implements
            JsApi.Handler, WebViewTabFragment.ActivityResultHandler
    {
        private JsMessage.Callback callback;

        /**
         * Reads json[key].words, or "" when the entry is missing; e.g. {key: {"words": "X"}} gives
         * "X".
         */
        private String getWord(JSONObject json, String key) {
            JSONObject subJson = json.optJSONObject(key);
            String res = "";
            if (subJson != null) {
                res = subJson.optString("words");
            }
            return res;
        }

        public Bitmap decodeBitmap(String path) {
            Bitmap mBitmap = null;
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                mBitmap = BitmapFactory.decodeFile(path, opts);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return mBitmap;
        }

        @Override
        public void handle(JsMessage.Callback callback) {
            this.callback = callback;
            // Registered before the permission check, so the handler is already in place for
            // request code 200 whichever branch runs.
            WebViewTabFragment.this.putCallback(200, this);
            if ("nfs.image.recognizeVehicle".equals(callback.getMethod())) {
                // Without camera permission it shows an alert dialog or requests the permission;
                // either way no capture starts from this call.
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    boolean mustDialog = ActivityCompat.shouldShowRequestPermissionRationale(((Activity)getContext()),
                            Manifest.permission.CAMERA);
                    if (mustDialog) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                        alertDialog.setTitle("提示");
                        alertDialog.setMessage("需要在系统设置中开启相机权限");
                        alertDialog.create().show();
                    } else {
                        ActivityCompat.requestPermissions(((Activity)getContext()),
                                new String[]{Manifest.permission.CAMERA},
                                200);
                    }
                } else {
                    Intent intent = new Intent(getContext(), CameraActivity.class);
                    intent.putExtra("outputFilePath",
                            getPicFile(NfsApplication.getInstance()).getAbsolutePath());
                    intent.putExtra("contentType",
                            "general");
                    startActivityForResult(intent, 200);
                }
            }
        }

        @Override
        public boolean onActivityResultHandled(int requestCode, int resultCode, Intent data) {
            boolean res = true;
            // RESULT_OK starts recognition and reports handled; RESULT_CANCELED shows a toast and
            // returns false, which keeps the registration; any other code is reported handled
            // without action.
            if (resultCode == Activity.RESULT_OK && requestCode == 200) {
                OcrRequestParams params = new OcrRequestParams();
                params.setImageFile(getPicFile(getContext()));
                OCR.getInstance().recognizeVehicleLicense(params, new OnResultListener
                        <OcrResponseResult>() {
                    @Override
                    public void onResult(OcrResponseResult result) {
                        if (result == null) {
                            ToastUtil.show(getContext(), "扫描数据为空，请重新扫描");
                        } else {
                            if (TextUtils.isEmpty(result.getJsonRes())) {
                                ToastUtil.show(getContext(), "扫描数据为空，请重新扫描");
                            } else {
                                Bundle bundle = new Bundle();
                                String filePath = getPicFile(NfsApplication.getInstance()).getAbsolutePath();
                                Bitmap bitmap = decodeBitmap(filePath);
                                // The photo is attached as base64, or as "" when the file cannot
                                // be decoded.
                                String originJson = bitmap != null ? ImageUtils.toBase64(bitmap) : "";
                                bundle.putString("kOpenSDKCardResultTypeOriginImage", originJson);
                                try {
                                    JSONObject resultJson = new JSONObject(result.getJsonRes());
                                    JSONObject words = resultJson.optJSONObject("words_result");
                                    // Each recognised entry under words_result is copied only when
                                    // non-empty, so the page sees only the keys that were read.
                                    if (words == null) {
                                        ToastUtil.show(getContext(), "扫描数据为空，请重新扫描");
                                    } else {
                                        String key = "号牌号码";
                                        String plateNumber = getWord(words, key);
                                        if (!TextUtils.isEmpty(plateNumber)) {
                                            bundle.putString("kVehicleCardItemPlateNumber", plateNumber);
                                        }
                                        key = "车辆类型";
                                        String vehicleType = getWord(words, key);
                                        if (!TextUtils.isEmpty(vehicleType)) {
                                            bundle.putString("kVehicleCardItemVehicleType", vehicleType);
                                        }
                                        key = "所有人";
                                        String owner = getWord(words, key);
                                        if (!TextUtils.isEmpty(owner)) {
                                            bundle.putString("kVehicleCardItemOwner", owner);
                                        }
                                        key = "住址";
                                        String address = getWord(words, key);
                                        if (!TextUtils.isEmpty(address)) {
                                            bundle.putString("kVehicleCardItemAddress", address);
                                        }
                                        key = "使用性质";
                                        String usePropertyChar = getWord(words, key);
                                        if (!TextUtils.isEmpty(usePropertyChar)) {
                                            bundle.putString("kVehicleCardItemUseProperty", usePropertyChar);
                                        }
                                        key = "品牌型号";
                                        String modelNumber = getWord(words, key);
                                        if (!TextUtils.isEmpty(modelNumber)) {
                                            bundle.putString("kVehicleCardItemBrandModel", modelNumber);
                                        }
                                        key = "车辆识别代号";
                                        String vin = getWord(words, key);
                                        if (!TextUtils.isEmpty(vin)) {
                                            bundle.putString("kVehicleCardItemVIN", vin);
                                        }
                                        key = "发动机号码";
                                        String engineSerial = getWord(words, key);
                                        if (!TextUtils.isEmpty(engineSerial)) {
                                            bundle.putString("kVehicleCardItemEngineNumber", engineSerial);
                                        }
                                        key = "注册日期";
                                        String registerDate = getWord(words, key);
                                        if (!TextUtils.isEmpty(registerDate)) {
                                            bundle.putString("kVehicleCardItemRegisterDate", registerDate);
                                        }
                                        key = "发证日期";
                                        String issueDate = getWord(words, key);
                                        if (!TextUtils.isEmpty(issueDate)) {
                                            bundle.putString("kVehicleCardItemIssueDate", issueDate);
                                        }
                                        callback.respond(bundle);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(OCRError error) {
                        ToastUtil.show(getContext(), "扫描失败：" + error.getMessage());
                    }
                });
            } else if (resultCode == Activity.RESULT_CANCELED && requestCode == 200) {
                Toast.makeText(getContext(), "识别失败", Toast.LENGTH_SHORT).show();
                res = false;
            }
            return res;
        }
    }

    /**
     * Captures the front or back of an ID card with the OCR camera under request code 100, using
     * the native model set up by initOcrLicense, and passes the photo to recognizeIdCard.
     */
    private final class IdCardHandler
            implements JsApi.Handler, WebViewTabFragment.ActivityResultHandler {
        private JsMessage.Callback callback;

        private IdCardHandler() {
        }

        @Override
        public void handle(JsMessage.Callback callback) {
            this.callback = callback;
            WebViewTabFragment.this.putCallback(100, this);
            if ("nfs.image.recognizeIDcard".equals(callback.getMethod())) {
                Intent intent;
                // Permissions are asked one at a time, camera first and then storage; either
                // request ends this call without opening the camera.
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) getContext(),
                            new String[]{Manifest.permission.CAMERA},
                            100);
                } else if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) getContext(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            100);
                } else {
                    // type 1, the default, captures the front, and any other value captures the
                    // back; the side goes to the camera as contentType and comes back in the
                    // result intent.
                    int type = callback.getArguments().optInt("type", 1);
                    if (type == 1) {
                        intent = new Intent(getContext(), CameraActivity.class);
                        intent.putExtra("outputFilePath",
                                getPicFile(NfsApplication.getInstance()).getAbsolutePath());
                        intent.putExtra("nativeEnable",
                                true);
                        // 设置了之后CameraActivity中不再自动初始化和释放模型
                        // 由CameraNativeHelper手动初始化和释放模型
                        intent.putExtra("nativeEnableManual",
                                true);
                        intent.putExtra("contentType",
                                "IDCardFront");
                        startActivityForResult(intent, 100);
                    } else {
                        intent = new Intent(getContext(), CameraActivity.class);
                        intent.putExtra("outputFilePath",
                                getPicFile(NfsApplication.getInstance()).getAbsolutePath());
                        intent.putExtra("nativeEnable",
                                true);
                        // 设置了之后CameraActivity中不再自动初始化和释放模型
                        // 由CameraNativeHelper手动初始化和释放模型
                        intent.putExtra("nativeEnableManual",
                                true);
                        intent.putExtra("contentType",
                                "IDCardBack");
                        startActivityForResult(intent, 100);
                    }
                }
            }
        }

        @Override
        public boolean onActivityResultHandled(int requestCode, int resultCode, Intent data) {
            boolean res = false;
            // 识别成功回调，身份证识别
            if (resultCode == Activity.RESULT_OK && requestCode == 100) {
                if (data != null) {
                    // The side is read from the returned contentType; a result without it, or with
                    // another value, is reported handled but recognises nothing.
                    String contentType = data.getStringExtra("contentType");
                    // 调用身份证识别服务
                    String filePath = getPicFile(NfsApplication.getInstance()).getAbsolutePath();
                    if (!TextUtils.isEmpty(contentType)) {
                        if ("IDCardFront".equals(contentType)) {
                            recognizeIdCard("front", filePath, callback);
                        } else if ("IDCardBack".equals(contentType)) {
                            recognizeIdCard("back", filePath, callback);
                        }
                    }
                }
                res = true;
            } else if (resultCode == Activity.RESULT_CANCELED && requestCode == 100) {
                // Cancelling shows a toast and returns false, leaving the handler registered; any
                // other result code also returns false.
                Toast.makeText(getContext(), "识别失败", Toast.LENGTH_SHORT).show();
                res = false;
            }
            return res;
        }
    }

    /**
     * Runs ID card OCR on the photo and answers the callback from the SDK listener; a null result
     * or an SDK error only shows a toast, and the page gets no answer.
     */
    private void recognizeIdCard(final String idCardSide, final String filePath, final JsMessage.Callback callback) {
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));
        // 设置身份证正反面
        param.setIdCardSide(idCardSide);
        // 设置方向检测
        param.setDetectDirection(true);
        // 设置图像压缩质量
        param.setImageQuality(20);
        OCR.getInstance().recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                if (result == null) {
                    ToastUtil.show(getContext(), "扫描数据为空，请重新扫描");
                } else {
                    Bundle bundle = new Bundle();
                    // The front side answers name, gender, ethnic group, birthday, address and ID
                    // number where present, card type 0, and the photo as base64 or "".
                    if ("front".equals(idCardSide)) {
                        if (result.getName() != null) {
                            bundle.putString("kCardItemName", result.getName()
                                    .toString());
                        }
                        if (result.getGender() != null) {
                            bundle.putString("kCardItemGender", result.getGender()
                                    .toString());
                        }
                        if (result.getEthnic() != null) {
                            bundle.putString("kCardItemNation", result.getEthnic()
                                    .toString());
                        }
                        if (result.getBirthday() != null) {
                            bundle.putString("kCardItemBirthday", result.getBirthday()
                                    .toString());
                        }
                        if (result.getAddress() != null) {
                            bundle.putString("kCardItemAddress", result.getAddress()
                                    .toString());
                        }
                        if (result.getIdNumber() != null) {
                            bundle.putString("kCardItemIDNumber", result.getIdNumber()
                                    .toString());
                        }
                        bundle.putInt("kOpenSDKCardResultTypeCardType", 0);
                        Bitmap bitmap = decodeFile(filePath);
                        String json = bitmap == null ? "" : ImageUtils.toBase64(bitmap);
                        bundle.putString("kOpenSDKCardResultTypeImage", json);
                        callback.respond(bundle);
                    } else {
                        Log.e("test", result.toString());
                        if (result.getIssueAuthority() != null) {
                            bundle.putString("kCardItemIssueAuthority",
                                    result.getIssueAuthority()
                                            .toString());
                        }
                        // Validity is the sign date and the expiry date joined by "-", e.g. S and
                        // E give "S-E"; with an expiry date but no sign date it is stored as "".
                        if (result.getExpiryDate() != null) {
                            String val = "";
                            if (result.getSignDate() != null) {
                                val = result.getSignDate().toString() + "-" + result.getExpiryDate
                                        ().toString();
                            }
                            bundle.putString("kCardItemValidity", val);
                        }
                        Bitmap bitmap = decodeFile(filePath);
                        String json = ImageUtils.toBase64(bitmap);
                        if (bitmap != null) {
                            bundle.putString("kOpenSDKCardResultTypeImage",
                                    json);
                        }
                        bundle.putInt("kOpenSDKCardResultTypeCardType", 0);
                        callback.respond(bundle);
                    }
                }
            }

            @Override
            public void onError(OCRError error) {
                ToastUtil.show(getContext(), "扫描失败：" + error.getMessage());
            }
        });
    }

    /**
     * One fixed file in the app's private files directory is shared by every capture, so each new
     * photo replaces the last; the camera writes it and the OCR code reads it back.
     */
    private File getPicFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }
}
