/*
 * Base for the app's fragments. It gives each one a Navigator and a typed lookup of the host
 * activity's component. It also supplies no-op hooks that hosts call for toolbar clicks, new
 * intents and the badge. Subclasses override only the hooks they need.
 */
package com.netease.financial.ui.base;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.bingoogolapple.badgeview.BGABadgeable;

import com.netease.financial.R;
import com.netease.financial.internal.di.Component;
import com.netease.financial.navigation.Navigator;

public abstract class BaseFragment extends Fragment {
    private final Navigator navigator = new Navigator();

    protected Navigator getNavigator() {
        return navigator;
    }

    /** The component of the host activity, which implements Component. */
    protected <C> C getComponent(Class<C> componentType) {
        // Throws ClassCastException if the host does not implement Component, or if its component
        // is not a componentType; a null component casts to null. Before the fragment is attached,
        // getActivity is null and the call throws NullPointerException.
        return componentType.cast(((Component) getActivity()).getComponent());
    }

    /** A click on the host's toolbar; true when the fragment handled it. */
    public boolean onViewClick(View view) {
        return false;
    }

    public void handleNewIntent(Intent intent) {
    }

    public void setBadgeView(BGABadgeable badgeView) {
    }

    public boolean isHomeVisible() {
        return false;
    }

    /** Hands the host toolbar's badge (btn_right) to setBadgeView. */
    public void refreshUnreadCount() {
        // Does nothing when the fragment is detached or the btn_right view is not a BGABadgeable.
        View view = getActivity() == null ? null : getActivity().findViewById(R.id.btn_right);
        if (view instanceof BGABadgeable) {
            setBadgeView((BGABadgeable) view);
        }
    }
}
