// Stand-in for the notch library's NotchScreenManager, on the platform's own cutout support: lets the
// window draw into the cutout, and reports the display's cutout (hasNotch, its rectangles).
package com.smarx.notchlib;

import android.app.Activity;
import android.view.DisplayCutout;
import android.view.WindowManager;

public class NotchScreenManager {
    private static final NotchScreenManager instance = new NotchScreenManager();

    public static NotchScreenManager getInstance() {
        return instance;
    }

    public void setDisplayInNotch(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(params);
    }

    public void getNotchInfo(Activity activity, INotchScreen.NotchScreenCallback callback) {
        INotchScreen.NotchScreenInfo info = new INotchScreen.NotchScreenInfo();
        DisplayCutout cutout = activity.getWindowManager().getDefaultDisplay().getCutout();
        info.hasNotch = cutout != null;
        if (info.hasNotch) {
            info.notchRects = cutout.getBoundingRects();
        }
        callback.onResult(info);
    }
}
