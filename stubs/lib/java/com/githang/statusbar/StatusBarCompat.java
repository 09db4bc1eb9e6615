// Stand-in for status-bar-compat's StatusBarCompat.setStatusBarColor(Activity, int, boolean),
// the one call the app's screens make; not the real library. It sets the window's status bar
// colour and switches between dark icons (light bar) and light icons.
package com.githang.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class StatusBarCompat {

    private StatusBarCompat() {
    }

    /**
     * @param color          the status bar colour (ARGB)
     * @param lightStatusBar true for a light bar with dark icons, false for light icons
     */
    public static void setStatusBarColor(Activity activity, int color, boolean lightStatusBar) {
        // This stub does nothing below Lollipop, whereas the library also tints the translucent
        // KitKat status bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (lightStatusBar) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
