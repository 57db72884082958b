/*
 * Tests the feedback form reached from the fourth tab, driven as a signed-in user against the stub
 * server. submit builds the form from the intent the tab's click produces, fills the contact and
 * content fields and taps submit. Each test then checks the latest toast, whether the form
 * finished, and the feedback list in the server store. The store is always read inside
 * synchronized(server.store), since the server side fills it while the test thread reads it.
 */
package com.zaldevel.ard.hsfs.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.ServerTest;
import com.zaldevel.ard.hsfs.network.model.user_login.UserLoginModel;
import com.zaldevel.ard.hsfs.ui.main.Tabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/**
 * Feedback, from tab 4's liuyan as a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class FankuiActivityTest extends ServerTest {

    /**
     * Builds the form from the intent that tab 4's liuyan item actually sends, so any extras the
     * tab adds are present. The click only starts the submission, so callers must wait for its
     * effect.
     */
    private FankuiActivity submit(String qq, String content) {
        FankuiActivity activity = Robolectric.buildActivity(FankuiActivity.class,
                Tabs.click(Tabs.open(R.id.wode_ll), R.id.liuyan, FankuiActivity.class).intent).setup().get();
        ((EditText) activity.findViewById(R.id.lianxi_et)).setText(qq);
        ((EditText) activity.findViewById(R.id.content_et)).setText(content);
        activity.findViewById(R.id.tj_btn).performClick();
        return activity;
    }

    @Test
    public void feedbackReachesTheServerAndClosesTheForm() {
        UserLoginModel user = signIn("feedback");
        // The padded contact " 12345 " checks trimming: the stored qq is expected to be plain
        // "12345".
        FankuiActivity activity = submit(" 12345 ", "the lottery page is great");
        waitFor(activity::isFinishing);

        assertEquals("已提交，感谢您的反馈！", ShadowToast.getTextOfLatestToast());
        synchronized (server.store) {
            // The newest entry is last in the list, so size() - 1 picks this submission.
            Store.Feedback f = server.store.feedback.get(server.store.feedback.size() - 1);
            assertEquals(user.uid, f.user.uid());
            assertEquals("12345", f.qq);
            assertEquals("the lottery page is great", f.content);
        }
    }

    @Test
    public void emptyFeedbackIsRefusedAndNotStored() {
        signIn("feedback-empty");
        int before;
        synchronized (server.store) {
            // Counted before submitting, so a refused submission can be shown to leave the list
            // size unchanged.
            before = server.store.feedback.size();
        }
        // Content of only spaces counts as empty and is refused before any request is made.
        FankuiActivity activity = submit("12345", "   ");
        waitFor(() -> "please enter your feedback".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(activity.isFinishing());
        synchronized (server.store) {
            assertEquals(before, server.store.feedback.size());
        }
    }

    @Test
    public void feedbackThatFailsIsSentOnceAndToasted() {
        signIn("feedback-down");
        FankuiActivity[] activity = new FankuiActivity[1];
        // The one-element array lets the lambda hand back the activity it builds. A count of 1
        // means the failing request is made once and not retried.
        assertEquals(1, callsWhileDown("user/feedback", () -> activity[0] = submit("12345", "sent while the server is down")));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity[0].isFinishing());
    }
}
