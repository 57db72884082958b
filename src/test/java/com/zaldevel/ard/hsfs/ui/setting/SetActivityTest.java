/*
 * Tests the settings screen opened from the fourth tab for a signed-in user. It checks the request
 * code the tab uses and the version label. It then checks that logging out through the dialog's
 * neutral button finishes the screen, ends the server session and marks the user a tourist.
 * Finally, MainActivity, given that result, must switch to page 1 and hide its popup layout. The
 * result is passed to MainActivity by hand with receiveResult, so the test controls when it
 * arrives.
 */
package com.zaldevel.ard.hsfs.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.zaldevel.ard.hsfs.MainApplication;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.ServerTest;
import com.zaldevel.ard.hsfs.network.model.user_login.UserLoginModel;
import com.zaldevel.ard.hsfs.ui.main.MainActivity;
import com.zaldevel.ard.hsfs.ui.main.Tabs;
import com.zaldevel.ard.hsfs.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings, from tab 4's set as a signed-in user; the result goes back to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest extends ServerTest {

    @Test
    public void logOutEndsTheSessionAndReturnsToMainActivityAsATourist() {
        UserLoginModel user = signIn("set-logout");
        MainActivity main = Tabs.open(R.id.wode_ll);
        ShadowActivity.IntentForResult sent = Tabs.click(main, R.id.set, SetActivity.class);
        // The same code, 10005, is expected back as the result code after logout.
        assertEquals(10005, sent.requestCode);
        SetActivity activity = Robolectric.buildActivity(SetActivity.class, sent.intent).setup().get();
        assertFalse(UserPrefs.isTourist());
        // The label is "v" + versionName + "." + versionCode; for example, name 1.4 and code 12
        // give v1.4.12.
        assertEquals("v" + MainApplication.versionName + "." + MainApplication.versionCode,
                ((TextView) activity.findViewById(R.id.version_tv)).getText().toString());

        // Logout needs confirmation: the exit button only opens a dialog, and that dialog's
        // neutral button does the work.
        activity.findViewById(R.id.exit_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(activity::isFinishing);

        assertEquals(10005, shadowOf(activity).getResultCode());
        assertTrue(UserPrefs.isTourist());
        synchronized (server.store) {
            // The session keyed by the user's token must be removed from the server store.
            assertFalse(server.store.sessions.containsKey(user.token));
        }
        // Hands MainActivity the result, with no data Intent, as if SetActivity had returned it.
        shadowOf(main).receiveResult(sent.intent, 10005, null);
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        assertEquals(View.GONE, main.popLayout.getVisibility());
    }
}
