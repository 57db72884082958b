/*
 * Starts MainActivity as the launcher does, waits until its first screen shows a known text,
 * prints all visible texts and saves a screenshot. The screen qualifiers fix its size and density,
 * and native graphics make draw() produce real pixels. texts() and waitForText() are shared with
 * MainActivityTest.
 */
package com.zaldevel.ard.hsfs.ui.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldevel.ard.hsfs.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: the launcher as the manifest starts it, against the server stand-in.
 * Prints the texts of the first screen and saves it as target/screenshots/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest extends ServerTest {

    /** The texts a person sees under v, in drawing order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Views not shown or with no visible rectangle are skipped with their children, so hidden
        // views and off-screen pager pages contribute nothing.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        // Children are visited after their parent, in child order, giving a depth-first pre-order
        // list; empty TextViews add nothing.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** Runs the main looper, its clock included, until a text on the screen contains text. */
    static List<String> waitForText(View root, String text) {
        waitFor(() -> {
            // Advancing the looper clock by 100 ms per poll lets delayed posts run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            root.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))); // runs scrolls, as a frame would
            return texts(root).stream().anyMatch(t -> t.contains(text));
        });
        // Collected again after the match, so the list reflects the final state.
        return texts(root);
    }

    @Test
    public void launcherShowsItsFirstScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        List<String> texts = waitForText(root, "关注主播");
        System.out.println("First screen: " + String.join(" | ", texts));

        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/screenshots/first-screen.png");
        // Creates target/screenshots under the working directory; PNG is lossless, so the quality
        // of 100 has no effect.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        // Passes only if "业务" was on screen and the file is not empty.
        assertTrue(texts.contains("业务") && file.length() > 0);
    }
}
