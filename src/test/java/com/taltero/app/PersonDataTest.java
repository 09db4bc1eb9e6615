/*
 * Robolectric tests of the profile editing screen against the in-process stub server. Each test
 * creates its own account with AccountSupport.newUser and may first change that account's
 * Store.User under the store lock. open then logs in, builds PersonDataActivity and waits until
 * the loaded nickname is bound. Edits go into the screen's EditText fields, and saveAndWait taps
 * the title bar's right button and waits for the screen to finish. The tests then read the saved
 * values back from the same Store.User object the server writes to.
 */
package com.taltero.app;

import static com.taltero.app.AccountSupport.shown;
import static com.taltero.app.TestSupport.login;
import static com.taltero.app.TestSupport.waitFor;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taltero.app.ui.activity.PersonDataActivity;
import com.taltero.stub.ApiServer;
import com.taltero.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Issue 9: my profile (PD1-PD4), each test on a new user of its own. */
@RunWith(RobolectricTestRunner.class)
public class PersonDataTest {
    /**
     * The stub server from TestSupport; its store holds the users the screen loads and saves.
     */
    private final ApiServer server = TestSupport.server();
    private PersonDataActivity activity;

    /**
     * Logs in as userId and builds a new activity through setup, which runs create, start and
     * resume. It returns the store's own User object, so later asserts see what the server wrote.
     * The tv_nick_name check is the load signal: it passes once the stored nickname is bound, even
     * while that view is hidden.
     */
    private Store.User open(int userId) {
        login(userId);
        Store.User user = server.store.users.get(userId);
        activity = Robolectric.buildActivity(PersonDataActivity.class).setup().get();
        TextView nick = activity.findViewById(R.id.tv_nick_name); // shown only when it cannot be edited
        waitFor(() -> user.nickName.equals(nick.getText().toString()));
        return user;
    }

    private void enter(int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Finishing is the success signal. A refused save leaves the screen open, so this would wait
     * in vain there; the refused-nickname test clicks tv_right directly instead.
     */
    private void saveAndWait() {
        activity.findViewById(R.id.tv_right).performClick();
        waitFor(activity::isFinishing);
    }

    /**
     * Depth-first search that returns the first ListView in the tree, or null if there is none. A
     * leaf that is not a ViewGroup fails the instanceof check, so its loop ends at once.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void profileLoadsNicknameEditableOnlyWhenAllowed() {
        int id = AccountSupport.newUser();
        Store.User user = server.store.users.get(id);
        // Writes are made under the store's monitor, the same lock the other store reads in these
        // tests take.
        synchronized (server.store) {
            user.sex = 1;
            user.region = "杭州";
            user.profile = "爱看纪录片";
        }
        open(id);
        EditText nick = activity.findViewById(R.id.et_nick_name);
        assertEquals(View.VISIBLE, nick.getVisibility());
        assertEquals(user.nickName, nick.getHint().toString());
        // Sex 1 and the region are shown by two labels, and concatenating them checks both in one
        // assert.
        assertEquals("女杭州", shown(activity, R.id.tv_sex) + shown(activity, R.id.tv_region));
        assertEquals("爱看纪录片", ((EditText) activity.findViewById(R.id.et_profile)).getText().toString());

        // Auth state 1 makes the nickname read-only: the EditText is gone and the TextView is
        // shown. open builds a new activity so the changed state is loaded.
        server.store.setAuthState(id, 1);
        open(id);
        assertEquals(View.GONE, activity.findViewById(R.id.et_nick_name).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_nick_name).getVisibility());
        // For a certified user, tapping the avatar opens no dialog, so the latest dialog is still
        // the same instance as before.
        Dialog before = TestSupport.dialog();
        activity.findViewById(R.id.iv_head).performClick();
        assertSame(before, TestSupport.dialog());
    }

    @Test
    public void pickedSexIsSaved() {
        Store.User user = open(AccountSupport.newUser());
        assertEquals("男", shown(activity, R.id.tv_sex));
        activity.findViewById(R.id.fl_select_sex).performClick();
        // Finds the option list inside the sex picker dialog's window. Position 1 is the option
        // that the 1 stored below belongs to.
        ListView options = list(TestSupport.dialog().getWindow().getDecorView());
        // The item click only selects an option. The picker's confirm button, the second child of
        // the list's sibling header row, must be pressed before the label changes.
        options.performItemClick(null, 1, 1);
        ((ViewGroup) ((ViewGroup) options.getParent()).getChildAt(0)).getChildAt(1).performClick(); // 确定
        assertEquals("女", shown(activity, R.id.tv_sex));
        saveAndWait();
        // Picking only updates the label; the stored sex becomes 1 after the save.
        assertEquals(1, user.sex);
    }

    @Test
    public void newAvatarIsUploadedAndSaved() throws Exception {
        Store.User user = open(AccountSupport.newUser());
        View head = activity.findViewById(R.id.iv_head);
        // The Glide target tag from before the pick lets the wait below notice when a new load
        // starts for the uploaded URL.
        Object shown = head.getTag(R.id.glide_custom_view_target_tag);
        File picked = AccountSupport.pickImage(activity, R.id.iv_head, false);
        // the returned URL is shown with Glide, whose new request is then tagged on the view
        waitFor(() -> head.getTag(R.id.glide_custom_view_target_tag) != shown);
        saveAndWait();
        // The saved URL must point at the stub's upload path. Its last path segment is the stored
        // file's name, and that file's bytes must equal the picked file's.
        assertTrue(user.imageUrl.startsWith(server.hostUrl() + "/files/up"));
        String name = user.imageUrl.substring(user.imageUrl.lastIndexOf('/') + 1);
        assertArrayEquals(Files.readAllBytes(picked.toPath()), server.store.files.get(name).data);
    }

    @Test
    public void newNicknameIsSavedTakenOneRefused() {
        Store.User user = open(AccountSupport.newUser());
        String before = user.nickName;
        // User 1's nickname is already taken, so the save is refused with a toast, the screen
        // stays open and the stored nickname is unchanged.
        enter(R.id.et_nick_name, server.store.users.get(1).nickName);
        activity.findViewById(R.id.tv_right).performClick();
        waitFor(() -> "该昵称已被他人使用".equals(TestSupport.toast()));
        assertFalse(activity.isFinishing());
        assertEquals(before, user.nickName);
        // Adding the user id keeps the new nickname unique among tests that share the server.
        enter(R.id.et_nick_name, "新昵称" + user.id);
        enter(R.id.et_profile, "周末补剧");
        saveAndWait();
        assertEquals("新昵称" + user.id + "周末补剧", user.nickName + user.profile);
    }

    @Test
    public void certifiedUserWithNoNicknameSavesTheTypedOne() {
        int id = AccountSupport.newUser();
        server.store.setAuthState(id, 1);
        Store.User user = server.store.users.get(id);
        synchronized (server.store) {
            // With the nickname emptied, a certified user can type one into the edit field, and
            // the typed value is saved.
            user.nickName = "";
        }
        open(id);
        // Runs pending work so the loaded data is bound before text is entered.
        TestSupport.settle();
        enter(R.id.et_nick_name, "补个昵称" + id);
        saveAndWait();
        assertEquals("补个昵称" + id, user.nickName);
    }

    @Test
    public void certifiedUserSavesWithoutNickname() {
        int id = AccountSupport.newUser();
        server.store.setAuthState(id, 1);
        Store.User user = open(id);
        String nick = user.nickName;
        // Only the profile changes; the read-only nickname must be saved unchanged alongside it.
        enter(R.id.et_profile, "只看好剧");
        saveAndWait();
        assertEquals(nick + "只看好剧", user.nickName + user.profile);
    }
}
