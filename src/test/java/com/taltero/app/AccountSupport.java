package com.taltero.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.taltero.app.net.NetWork;
import com.taltero.stub.ApiServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import javax.imageio.ImageIO;

import okhttp3.MultipartBody;

/** Issue 9: helpers of the account tests: a user of one's own, started screens, text dialogs, image picks. */
final class AccountSupport {
    private static final Random RANDOM = new Random();
    private static long lastPick;
    private static int picks;

    /** Signs a new phone up as the login screen does (SMS code, then login); leaves the app logged out. */
    static int newUser() {
        ApiServer server = TestSupport.server();
        TestSupport.logout();
        String phone;
        do {
            // The number is "1376" plus seven digits, such as 13760004521. It is redrawn until the
            // store has no user with it.
            phone = String.format("1376%07d", RANDOM.nextInt(10_000_000));
        } while (server.store.userByPhone(phone) != null);
        // The SMS code must be sent first so that lastSmsCode has a code for this phone.
        NetWork.INSTANCE.getService().sendCode(phone).blockingFirst();
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("phone", phone)
                .addFormDataPart("code", server.store.lastSmsCode(phone))
                .build();
        return NetWork.INSTANCE.getService().login(body).blockingFirst().getData().getUserId();
    }

    static void assertOpens(Class<?> screen, Intent intent) {
        // Only the target class is compared; the extras are not checked.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Taps a link and checks the text dialog it opens (an asset text), then closes it. */
    static void assertTextDialog(Runnable tap, String title) {
        tap.run();
        Dialog dialog = TestSupport.dialog();
        String content = TestSupport.text(dialog.findViewById(R.id.tv_content));
        // The dialog text must begin with the title. The whole text is the failure message.
        assertTrue(content, content.startsWith(title));
        dialog.findViewById(R.id.fl_close).performClick();
        assertFalse(dialog.isShowing());
    }

    static String shown(View root, int id) {
        return TestSupport.text(root.findViewById(id)).trim();
    }

    static String shown(Activity activity, int id) {
        return shown(activity.getWindow().getDecorView(), id);
    }

    static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The decor is measured and laid out at a fixed 1080×1920, so every view gets a size and
        // position.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /** The next screen the app started, skipping the permission requests the screens make. */
    static Intent started() {
        Intent intent = TestSupport.nextStarted();
        // This yields null when no screen other than a permission request was started.
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = TestSupport.nextStarted();
        }
        return intent;
    }

    /**
     * Taps the image view, chooses 拍照 or 相册 in the BottomDialog, and answers the PictureSelector
     * screen that opens as it would: RESULT_OK with a new image file in its result Intent.
     */
    static File pickImage(Activity activity, int viewId, boolean camera) throws Exception {
        // The wait runs until 850 ms have passed since the last pick; a pick 300 ms ago means 550
        // ms of sleep. On the first call lastPick is 0, so there is no wait.
        Thread.sleep(Math.max(0, lastPick + 850 - System.currentTimeMillis())); // PictureSelector's double-tap guard
        activity.findViewById(viewId).performClick();
        // btn_edit is the camera choice and btn_delete the album choice.
        TestSupport.dialog().findViewById(camera ? R.id.btn_edit : R.id.btn_delete).performClick();
        // The time is taken after the click, which is when the next pick's wait starts.
        lastPick = System.currentTimeMillis();
        Intent request = started();
        assertEquals("com.luck.picture.lib.PictureSelector" + (camera ? "CameraEmptyActivity" : "Activity"),
                request.getComponent().getClassName());
        File file = File.createTempFile("picked", ".png");
        // Each pick grows the width by one (8×8, then 9×8), so no two picks in a run write the
        // same image.
        ImageIO.write(new BufferedImage(8 + picks++, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setMimeType("image/png");
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(media);
        // The result goes back with the request intent that was started, and PictureSelector's own
        // result format is used.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, PictureSelector.putIntentResult(result));
        return file;
    }
}
