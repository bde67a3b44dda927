/*
 * Injector contract for the scan screen, with one method for the activity and one for its
 * fragment.
 */
package com.netease.financial.internal.di.components;

import com.netease.financial.module.browser.scan.ScanWebActivity;
import com.netease.financial.module.browser.scan.ScanWebFragment;

public interface ScanComponent {
    void inject(ScanWebActivity activity);

    void inject(ScanWebFragment fragment);
}
