/*
 * Runs the app once as a launcher rather than a check. It prints the stub server's address, builds
 * MainActivity, accepts the agreement dialog if one is showing and waits until the home tabs have
 * loaded. It then lays the window out at 720 by 1280, prints its visible text and draws it into a
 * PNG file. Nothing is asserted, but waitFor throws if the tabs do not arrive within ten seconds.
 */
package com.taltero.app;

import static com.taltero.app.TestSupport.waitFor;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.taltero.app.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the API server, launches
 * MainActivity against it, prints what the screen shows and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("API server: " + TestSupport.server().baseUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The latest dialog may be null or already closed; both cases skip the agree tap.
        Dialog agreement = ShadowDialog.getLatestDialog();
        if (agreement != null && agreement.isShowing()) {
            System.out.println("== dialog\n" + TestSupport.text(agreement.getWindow().getDecorView()));
            agreement.findViewById(R.id.card_agree).performClick();
        }
        TabLayout tabs = activity.findViewById(R.id.tab_layout_home);
        // With one tab or none the home content has not arrived yet, so waitFor keeps idling the
        // main looper.
        waitFor(() -> tabs.getTabCount() > 1);
        View decor = activity.getWindow().getDecorView();
        // Exact specs give every view a real size, so the printed text and the drawn bitmap match
        // the 720 by 1280 canvas.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        System.out.println("== screen\n" + TestSupport.text(decor));
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // try-with-resources closes the file even if compress throws; the quality of 100 does not
        // matter for PNG, which is lossless.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start.png");
    }
}
