/*
 * A dialog with only a fixed layout; the caller chooses the theme and decides when to show and
 * dismiss it.
 */
package com.netease.financial.base.share.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.netease.financial.R;

/**
 * Shown while the page's screenshot is being taken.
 */
public class ShareLoadingDialog extends Dialog {
    public ShareLoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_loading);
    }
}
