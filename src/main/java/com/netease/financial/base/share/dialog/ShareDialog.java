/*
 * The caller sets ShareData, and optionally a callback, before showing the dialog; onCreate fills
 * in the title and wires up the buttons. Confirm dismisses the dialog, opens the system chooser
 * with the intent from buildShareIntent and answers success. The cancel button or back goes
 * through cancel, and the cancel listener then answers cancel. Subclasses change only the intent.
 */
package com.netease.financial.base.share.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.financial.R;
import com.netease.financial.base.jsbridge.JsMessage;
import com.netease.financial.base.share.model.ShareData;

import org.json.JSONObject;

/**
 * Asks the user to share the page's ShareData through Android's share sheet. The page's callback,
 * if any, gets {"result":"success"} once the share sheet is opened, or {"result":"cancel"}.
 */
public class ShareDialog extends Dialog {
    protected final Activity activity;
    protected ShareData shareData;
    private JsMessage.Callback callback;

    public ShareDialog(Activity activity) {
        this(activity, 0);
    }

    /** type: 1 for the page's share panel, 0 for the menu; the share sheet serves both alike. */
    public ShareDialog(Activity activity, int type) {
        super(activity, R.style.dialog);
        this.activity = activity;
    }

    public void setCallback(JsMessage.Callback callback) {
        this.callback = callback;
    }

    /** The page's raw share arguments: the share sheet needs nothing beyond the ShareData. */
    public void setShareJson(JSONObject shareJson) {
    }

    public void setShareData(ShareData shareData) {
        this.shareData = shareData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        // Without a title, the layout's own text stays in place.
        if (shareData != null && !TextUtils.isEmpty(shareData.title)) {
            ((TextView) findViewById(R.id.share_title)).setText(shareData.title);
        }
        findViewById(R.id.share_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss rather than cancel, so the cancel listener does not also answer the
                // page.
                dismiss();
                activity.startActivity(Intent.createChooser(buildShareIntent(), "分享"));
                // success means only that the chooser was opened, not that anything was actually
                // shared.
                answer("success");
            }
        });
        findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                answer("cancel");
            }
        });
    }

    protected Intent buildShareIntent() {
        StringBuilder text = new StringBuilder();
        // Joins the chat text and the link, skipping empty ones, with a newline between them.
        // Example: chat "a" and link "b" give "a\nb"; with only the link set, the text is just
        // "b".
        for (String part : new String[] {shareData.chat, shareData.shareLink}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // A null title is put as a null subject extra.
        intent.putExtra(Intent.EXTRA_SUBJECT, shareData.title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        return intent;
    }

    private void answer(String result) {
        if (callback != null) {
            callback.respond("result", result);
        }
    }
}
