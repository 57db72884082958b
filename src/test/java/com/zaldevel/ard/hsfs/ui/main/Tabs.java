/*
 * Opens MainActivity on a chosen tab and clicks views inside that tab's page. click() first drains
 * both recorded-start queues of Robolectric, clicks the view in the current page fragment's view,
 * and returns the single start-for-result it caused after asserting its target class.
 */
package com.zaldevel.ard.hsfs.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.zaldevel.ard.hsfs.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * How the tests reach a tab's screens: the launcher as the manifest starts it, a tab opened through
 * its bottom-bar view, a view of that tab's page clicked.
 */
public final class Tabs {

    /** Starts MainActivity and clicks the bottom-bar view of a tab (R.id.fuli_ll, R.id.wode_ll, ...). */
    public static MainActivity open(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tab).performClick();
        return main;
    }

    /** Clicks a view of the open tab's page and returns what it started, which must open this screen. */
    public static ShadowActivity.IntentForResult click(MainActivity main, int id, Class<?> opens) {
        while (shadowOf(main).getNextStartedActivity() != null) ; // only what this click starts
        while (shadowOf(main).getNextStartedActivityForResult() != null) ;
        ViewPager pager = main.findViewById(R.id.viewPager);
        ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(id).performClick();
        // A plain start from the click is discarded; if the click starts nothing for result,
        // started is null and the next line throws.
        shadowOf(main).getNextStartedActivity();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(opens.getName(), started.intent.getComponent().getClassName());
        return started;
    }
}
