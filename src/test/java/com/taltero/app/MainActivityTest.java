package com.taltero.app;

import static com.taltero.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.google.android.material.tabs.TabLayout;
import com.taltero.app.ui.activity.MainActivity;
import com.taltero.app.util.SpUtil;
import com.taltero.stub.ApiServer;
import com.taltero.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Issue 5: the app starts from MainActivity, the agreement is accepted, the home tab shows the columns. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startAcceptAgreementAndShowColumns() {
        ApiServer server = TestSupport.server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        agreement.findViewById(R.id.card_agree).performClick();
        assertFalse(agreement.isShowing());
        assertFalse(SpUtil.getInstance().getBoolean("isFirstRun", true));

        TabLayout tabs = activity.findViewById(R.id.tab_layout_home);
        waitFor(() -> tabs.getTabCount() > 1);
        List<String> expected = new ArrayList<>();
        expected.add("推荐");
        for (Store.Column column : server.store.columns.values()) {
            expected.add(column.columnName);
        }
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            shown.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        assertEquals(expected, shown);
    }
}
