/*
 * Drives ReportActivity as a logged-in user: it is opened with the workId and reportType extras, a
 * reason row is chosen and the report is submitted. The test then reads the Complaint the stub
 * server appended. complaint flattens an entry into userId, type, videoType, videoId and contact,
 * so a single List.of compare checks every field. Each test records the complaint count first and
 * waits for exactly one more, so complaints added by other tests do not matter.
 */
package com.taltero.app;

import static com.taltero.app.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.taltero.app.ui.activity.ReportActivity;
import com.taltero.stub.Store;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Issue 7, ReportActivity RP1-RP2, opened as the share sheets open it (extras workId, reportType).
 * User 18 reports video 23 and article 26; the checks look at the complaints added.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private static final int USER = 18;
    private ActivityController<ReportActivity> controller;
    private ReportActivity activity;
    private Store store;

    /**
     * setup drives the activity to resumed. The controller is kept so tearDown can run pause, stop
     * and destroy.
     */
    private void open(int workId, int reportType) {
        store = TestSupport.server().store;
        login(USER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra("workId", workId).putExtra("reportType", reportType);
        controller = Robolectric.buildActivity(ReportActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Ends the activity's lifecycle after each test. It relies on open having run; otherwise
        // controller is null.
        controller.pause().stop().destroy();
    }

    private boolean checked(int id) {
        return ((RadioButton) activity.findViewById(id)).isChecked();
    }

    /**
     * index is a position in the store's list; the tests pass the count they took before
     * submitting.
     */
    private List<Object> complaint(int index) {
        Store.Complaint c = store.complaints.get(index);
        return List.of(c.userId, c.type, c.videoType, c.videoId, c.contact);
    }

    @Test
    public void chooseAReasonAndSubmit() { // RP1, RP2
        open(23, 0);
        int before = store.complaints.size();
        // Clicking the row, not the radio button itself, must check radio_3 and leave the other
        // four unchecked.
        activity.findViewById(R.id.ll_radio_3).performClick();
        assertTrue(checked(R.id.radio_3));
        assertFalse(checked(R.id.radio_1) || checked(R.id.radio_2) || checked(R.id.radio_4) || checked(R.id.radio_5));
        activity.findViewById(R.id.fl_submit).performClick();
        waitFor(() -> store.complaints.size() == before + 1);
        // Reason row 3 is stored as type 2, and row 5 below is stored as type 4, so rows map to
        // type row minus one. The contact stays empty for a reason that asks for none.
        assertEquals(List.of(USER, 2, 0, 23, ""), complaint(before));
        waitFor(() -> "提交成功".equals(toast()));
        // A successful report leaves the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void reasonFiveAsksForAContact() { // RP2 with ReportDialog
        open(26, 1);
        int before = store.complaints.size();
        activity.findViewById(R.id.ll_radio_5).performClick();
        activity.findViewById(R.id.fl_submit).performClick();
        Dialog ask = dialog();
        // Confirming with an empty contact shows a toast and keeps the dialog open.
        ask.findViewById(R.id.fl_confirm).performClick();
        assertEquals("请输入手机号或邮箱号", toast());
        assertTrue(ask.isShowing());
        ((EditText) ask.findViewById(R.id.et_num)).setText("fan18@mail.example");
        ask.findViewById(R.id.fl_confirm).performClick();
        assertFalse(ask.isShowing());
        waitFor(() -> store.complaints.size() == before + 1);
        // reportType 1 is stored as videoType 1, and the typed contact is saved with the
        // complaint.
        assertEquals(List.of(USER, 4, 1, 26, "fan18@mail.example"), complaint(before));
        waitFor(() -> "提交成功".equals(toast()));
    }

    @Test
    public void reportOfMissingContentShowsTheServerMessage() { // RP2 error path
        // The server refuses an unknown workId, and its message is shown as a toast.
        open(99999, 0);
        activity.findViewById(R.id.fl_submit).performClick();
        waitFor(() -> "举报的内容不存在".equals(toast()));
    }
}
