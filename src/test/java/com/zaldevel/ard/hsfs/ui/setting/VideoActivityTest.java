/*
 * Tests the tutorial video screen that MainActivity opens on a first start. It first ties two raw
 * resource ids to their type and entry names, so the later URI check points at the expected clip.
 * Then it plays the screen: after 600 ms on the main looper the video is running and the button
 * label has changed. Back is ignored, and only the button plus its dialog's neutral choice finish
 * the screen with RESULT_OK. A second test destroys the screen before that delay to show the
 * pending action does not throw.
 */
package com.zaldevel.ard.hsfs.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.VideoView;

import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.ServerTest;
import com.zaldevel.ard.hsfs.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest extends ServerTest {

    @Test
    public void tutorialPlaysTheFixedRawVideoAndLeavesOnlyThroughItsButton() throws Exception {
        // An activity that is built but not set up is enough to reach the app's resources.
        Resources res = Robolectric.buildActivity(MainActivity.class).get().getResources();
        assertEquals("raw/video_hufen", res.getResourceTypeName(2131492864) + "/" + res.getResourceEntryName(2131492864));
        assertEquals("raw/video_task", res.getResourceTypeName(2131492865) + "/" + res.getResourceEntryName(2131492865));
        // available() > 0 shows the raw file is packaged with content, not only declared.
        assertTrue(res.openRawResource(2131492864).available() > 0);

        // the tutorial a tourist's first start opens
        Intent intent = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
        // Built from the exact Intent MainActivity started, so its extras choose the clip.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        VideoView player = video.findViewById(R.id.videoview_vv);
        assertEquals("android.resource://com.zaldevel.ard.hsfs/2131492864", shadowOf(player).getVideoURIString());
        Button button = video.findViewById(R.id.exit_btn);
        assertEquals("学习如何互粉", button.getText().toString());

        // Advances the main looper's clock by 600 ms, enough for the screen's delayed action to
        // run. Both the playing state and the new label come from that action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(player.isPlaying());
        assertEquals("开始使用", button.getText().toString());

        // A full back press is sent, down then up. The screen still not finishing shows the key is
        // consumed.
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(video.isFinishing());

        button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The dialog's neutral button finishes the screen at once, without waiting on the looper.
        assertTrue(video.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
    }

    @Test
    public void aTutorialClosedBeforeItsAutoTapDoesNotCrash() {
        Intent intent = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
        // Walks the lifecycle to destroy before idling, so the delayed action fires on a destroyed
        // screen. The test passes if nothing throws.
        Robolectric.buildActivity(VideoActivity.class, intent).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
