/*
 * Dialog styled with bottom_dialog whose window is pinned to the screen bottom in onCreate and can
 * be cancelled by back or by touching outside.
 */
package com.netease.financial.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.netease.financial.R;

public class BottomDialog extends Dialog {
    private Context context;

    public BottomDialog(Context context) {
        super(context, R.style.bottom_dialog);
        this.context = context;
    }

    private void setupWindow() {
        Window w = getWindow();
        w.setGravity(Gravity.BOTTOM);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
    }

    @Override
    public void setContentView(View contentView) {
        // Only the View overload is widened: a minimum width of the screen width in pixels makes
        // the content span the full screen.
        contentView.setMinimumWidth(
                context.getResources().getDisplayMetrics().widthPixels);
        super.setContentView(contentView);
    }
}
