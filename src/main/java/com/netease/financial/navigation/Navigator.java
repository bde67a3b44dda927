/*
 * Builds the intents that open the app's screens and starts them from an activity, a context or a
 * fragment. Screens opened from a fragment use that fragment's startActivityForResult. Their
 * result therefore comes back to the fragment's onActivityResult with the request code given here.
 * The EXTRA_ constants are the keys these intents carry.
 */
package com.netease.financial.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.netease.financial.base.lockpattern.LockPatternCreateActivity;
import com.netease.financial.base.lockpattern.LockPatternValidateActivity;
import com.netease.financial.module.home.HomeActivity;
import com.netease.financial.module.login.LoginActivity;
import com.qiyukf.unicorn.ui.ChatActivity;

/**
 * Opens the app's screens.
 */
public class Navigator {
    public static final String EXTRA_TAB_INDEX = "tab_index";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_CLIENT_ID = "clientId";
    public static final String EXTRA_HEAD_URL = "headPortraitUrl";
    public static final String EXTRA_PROMPT = "prompt";

    /** Brings the home screen to the front showing the tab with that index. */
    public void navigateToTab(Context context, int index) {
        Intent intent = new Intent(context, HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP finishes any screens above an existing HomeActivity. It also
        // hands this intent to that instance's onNewIntent instead of creating a new one, and
        // tab_index travels in that intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_TAB_INDEX, index);
        context.startActivity(intent);
    }

    public void showChat(Activity activity) {
        // Opens the chat screen with no extras.
        activity.startActivity(new Intent(activity, ChatActivity.class));
    }

    public void showLoginScreen(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), LoginActivity.class), requestCode);
    }

    public void showLockPatternCreateScreen(Fragment fragment, String userId, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), LockPatternCreateActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        fragment.startActivityForResult(intent, requestCode);
    }

    public void showLockPatternValidateScreen(Fragment fragment, String clientId, String headUrl,
                                              String userId, String prompt, int requestCode) {
        // All four values are put as string extras; a null value is stored as null.
        Intent intent = new Intent(fragment.getContext(), LockPatternValidateActivity.class);
        intent.putExtra(EXTRA_CLIENT_ID, clientId);
        intent.putExtra(EXTRA_HEAD_URL, headUrl);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_PROMPT, prompt);
        fragment.startActivityForResult(intent, requestCode);
    }
}
