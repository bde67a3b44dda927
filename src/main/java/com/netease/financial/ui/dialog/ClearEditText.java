/*
 * EditText that shows a clear icon in its right drawable slot only while it has focus and holds
 * text, and empties itself when a touch is released over that icon. It registers itself as its own
 * focus and text listener in init, so setting another focus listener replaces the icon logic.
 * After each change the full text goes to the optional callback.
 */
package com.netease.financial.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.netease.financial.R;

@SuppressLint("AppCompatCustomView")
public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
    private Drawable clearDrawable;
    private boolean focused;
    private TextChangeCallback callback;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Slot 2 is the right drawable, so an icon given in XML is kept; otherwise the default
        // icon is used.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.edittext_del);
        }

        // Bounds are required for setCompoundDrawables to draw the icon.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.focused = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text set while unfocused does not show the icon; it appears on the next focus gain if
        // text remains.
        if (focused) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (callback != null) {
            callback.onTextUpdated(s.toString());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The right drawable is non-null only while the icon is shown, so taps on a hidden
            // icon do nothing.
            if (getCompoundDrawables()[2] != null) {
                // Touch released inside the clear icon area
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                // Example: width 300, right padding 10 and a 40 pixel icon give a total right
                // padding of 50, so a release with x between 250 and 290 clears.
                if (touchable) {
                    // Clearing runs the text watcher, which hides the icon and sends an empty
                    // string to the callback; the event still goes to super below.
                    this.setText("");
                }
            }
        }

        return super.onTouchEvent(event);
    }

    public void setCallback(TextChangeCallback callback) {
        this.callback = callback;
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearDrawable : null;
        // Only the right slot changes; the other three drawables are passed back unchanged.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    interface TextChangeCallback {
        void onTextUpdated(String text);
    }
}
