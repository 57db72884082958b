package com.zaldevel.ard.hsfs.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.zaldevel.ard.hsfs.MainApplication;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.ServerTest;
import com.zaldevel.ard.hsfs.network.model.user_login.UserLoginModel;
import com.zaldevel.ard.hsfs.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings, started as MineFragment starts it (startActivityForResult(new Intent(ctx, SetActivity.class),
 * 10005)); routing through MainActivity's tab 4 comes when the tab fragments are in the build.
 */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest extends ServerTest {

    @Test
    public void logOutEndsTheSessionAndLeavesATouristWithResult10005() {
        UserLoginModel user = signIn("set-logout");
        SetActivity activity = Robolectric.buildActivity(SetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SetActivity.class)).setup().get();
        assertFalse(UserPrefs.isTourist());
        assertEquals("v" + MainApplication.versionName + "." + MainApplication.versionCode,
                ((TextView) activity.findViewById(R.id.version_tv)).getText().toString());

        activity.findViewById(R.id.exit_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(activity::isFinishing);

        assertEquals(10005, shadowOf(activity).getResultCode());
        assertTrue(UserPrefs.isTourist());
        synchronized (server.store) {
            assertFalse(server.store.sessions.containsKey(user.token));
        }
    }
}
