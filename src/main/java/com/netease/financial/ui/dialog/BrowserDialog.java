/*
 * Dialog for typing a web address, compared against currentUrl, the address last given to loadUrl.
 * Every text change runs updateButtons, which disables cancel and go while the input still equals
 * that address. Go, or the keyboard's go action, runs submitUrl, which rejects empty or unchanged
 * input, adds a scheme when missing, dismisses and hands the address to the callback. Home and
 * common fill in fixed addresses and close restores currentUrl. Views are bound in onCreate, so
 * loadUrl only works after the dialog has been shown.
 */
package com.netease.financial.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.financial.R;

public class BrowserDialog extends Dialog {
    private String currentUrl;
    private TextView titleView;
    private UrlCallback callback;
    private ClearEditText inputView;
    private ImageView homeButton;
    private ImageView closeButton;
    private ImageView goButton;
    private ImageView commonButton;

    public BrowserDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_dialog);
        titleView = findViewById(R.id.browser_title);
        inputView = findViewById(R.id.browser_input_url);
        homeButton = findViewById(R.id.browser_home);
        closeButton = findViewById(R.id.browser_close);
        goButton = findViewById(R.id.browser_go);
        commonButton = findViewById(R.id.browser_common);

        // Programmatic setText calls also pass through this callback, so button state follows
        // every change.
        inputView.setCallback(new ClearEditText.TextChangeCallback() {
            @Override
            public void onTextUpdated(String text) {
                updateButtons(text);
            }
        });

        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Returning false for other actions leaves them to the default handling.
                if (EditorInfo.IME_ACTION_GO == id) {
                    submitUrl();
                    return true;
                }
                return false;
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputView.setText("https://www.financial.example/");
                updateButtons(inputView.getText().toString());
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restoring the loaded address makes the input equal currentUrl, which disables
                // this button and go.
                inputView.setText(currentUrl);
                updateButtons(inputView.getText().toString());
            }
        });

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitUrl();
            }
        });

        commonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputView.setText("https://www.baidu.com/");
                updateButtons(inputView.getText().toString());
            }
        });

        // Before loadUrl sets currentUrl this call changes nothing.
        updateButtons(inputView.getText().toString().trim());
    }

    private void submitUrl() {
        String url = inputView.getText().toString().trim();
        // The unchanged check comes before the empty check; both warn with a long toast and keep
        // the dialog open.
        if (!TextUtils.isEmpty(currentUrl) && currentUrl.equals(url)) {
            Toast.makeText(getContext(), "当前页面已加载，请重新输入！",
                    Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(url)) {
            Toast.makeText(getContext(), "请输入网址！",
                    Toast.LENGTH_LONG).show();
        } else {
            if (!isHttpUrl(url)) {
                url = "http://" + url;
            }

            // The dialog closes before the callback runs.
            dismiss();
            if (callback != null) {
                callback.onUrlSubmitted(url);
            }
        }
    }

    // Cancel and go are disabled while the input still equals the loaded url
    private void updateButtons(String url) {
        // With no address loaded, the buttons keep their layout state and the cursor is not moved.
        if (!TextUtils.isEmpty(currentUrl)) {
            if (currentUrl.equals(url)) {
                closeButton.setImageResource(R.drawable.dialog_cancle_disable);
                closeButton.setEnabled(false);
                goButton.setImageResource(R.drawable.dialog_go_disable);
                goButton.setEnabled(false);
            } else {
                closeButton.setImageResource(R.drawable.dialog_cancle);
                closeButton.setEnabled(true);
                goButton.setImageResource(R.drawable.dialog_go);
                goButton.setEnabled(true);
            }

            // Keeps the cursor at the end after a programmatic setText.
            inputView.setSelection(inputView.getText().length());
        }
    }

    private boolean isHttpUrl(String url) {
        return url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://");
    }

    public void setCallback(UrlCallback callback) {
        this.callback = callback;
    }

    public void loadUrl(String url) {
        // Empty input leaves the text and currentUrl as they were but still refreshes the buttons.
        if (!TextUtils.isEmpty(url)) {
            inputView.setText(url);
            currentUrl = url;
        }

        updateButtons(url);
    }

    public interface UrlCallback {
        void onUrlSubmitted(String url);
    }
}
