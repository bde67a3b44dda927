/*
 * Stand-in for the customer-service chat screen of the qiyukf (Unicorn) SDK and its chat server,
 * neither of which can be had here. Navigator.showChat opens it; it only says that the service is
 * not available.
 */
package com.qiyukf.unicorn.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChatActivity extends Activity {
    public static final String TITLE = "在线客服";
    public static final String MESSAGE = "在线客服暂不可用";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(TITLE);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView title = new TextView(this);
        title.setText(TITLE);
        title.setTextSize(18);
        TextView message = new TextView(this);
        message.setText(MESSAGE);
        layout.addView(title);
        layout.addView(message);
        setContentView(layout);
    }
}
