package com.zaldevel.ard.hsfs.ui.wode;

import static com.zaldevel.ard.hsfs.ui.home.HomeActivityTest.row;
import static com.zaldevel.ard.hsfs.ui.home.HomeActivityTest.settle;
import static com.zaldevel.ard.hsfs.ui.home.HomeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.ServerTest;
import com.zaldevel.ard.hsfs.ui.home.HomeActivity;
import com.zaldevel.ard.hsfs.ui.home.HomeActivityTest;
import com.zaldevel.ard.hsfs.ui.task.TaskAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class BindListActivityTest extends ServerTest {

    private static Store.Work work(Store.User u, String name, boolean used) {
        Store.Work w = new Store.Work();
        w.bid = 1000 + u.works.size();
        w.type = "video";
        w.user_name = name;
        w.header_img = "";
        w.used = used;
        u.works.add(w);
        return w;
    }

    @Test
    public void switchingTheActiveWorkChangesWhichOneIsUsed() {
        Store.User u = HomeActivityTest.phoneUser("bind-switch");
        work(u, "first", true);
        Store.Work second = work(u, "second", false);
        RecyclerView kinds = HomeActivityTest.myTab(u).findViewById(R.id.bind_rv);
        row(kinds, 0).findViewById(R.id.item_ll).performClick();
        BindListActivity a = Robolectric.buildActivity(BindListActivity.class,
                shadowOf(HomeActivity.instance).getNextStartedActivity()).setup().get();
        RecyclerView works = a.findViewById(R.id.recycler_rv);
        settle(() -> works.getAdapter().getItemCount() == 3); // two works and the footer
        assertEquals("second", text(row(works, 1), R.id.title_tv));

        row(works, 1).findViewById(R.id.status_iv).performClick();
        settle(() -> a.adapter.selectedPosition == 1);
        assertSame(second, u.usedWork("video"));
        assertEquals("second", TaskAdapter.userName);
    }
}
