/*
 * Tests the web page screen started with url and title extras: the title goes to the toolbar and
 * the url is loaded. Back first walks the WebView's history and closes the screen only when there
 * is no earlier page.
 */
package com.zaldevel.ard.hsfs.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaldevel.ard.hsfs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Started with the url and title extras its callers (customer service, help, tutorial) send. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void showsTheUrlUnderItsTitleAndBackWalksTheHistoryBeforeClosing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("url", "http://127.0.0.1/help");
        intent.putExtra("title", "帮助");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webview_wv);
        assertEquals("帮助", ((TextView) activity.findViewById(R.id.toolbar_cent_tv)).getText().toString());
        // Shows loadUrl was called with the url extra unchanged.
        assertEquals("http://127.0.0.1/help", shadowOf(web).getLastLoadedUrl());

        // the page, then a link followed inside it
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/help");
        // Two entries leave exactly one earlier page to go back to.
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/help/2");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // One goBack call and no finish show that this back press was spent on the history.
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        activity.onBackPressed();
        // After going back there is no earlier page, so this second back press closes the screen.
        assertTrue(activity.isFinishing());
    }
}
