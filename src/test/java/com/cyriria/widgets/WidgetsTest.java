/*
 * Exercises three custom widgets directly on a Robolectric activity, with none of the app's
 * screens: a progress dialog with a timeout callback, a list view that asks for further pages, and
 * a wheel picker. Time moves only when the test idles the main looper's clock, so the dialog's
 * delayed callbacks run without real waiting. Callback calls are counted in one-element arrays,
 * because a lambda can capture only effectively final locals.
 */
package com.cyriria.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ArrayAdapter;

import com.cyriria.adapters.DateNumericAdapter;
import com.cyriria.wheel.widgets.WheelView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * JUnit creates a new test instance for every test method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aProgressDialogTimesOutOnceWhileShowingAndShowRestartsItsTimer() {
        final int[] timeouts = {0};
        MyProgressDialog dialog = MyProgressDialog.createProgressDialog(activity, false, 1000, d -> timeouts[0]++);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Showing again at 600 ms restarts the 1000 ms timer. After the next 600 ms the new timer
        // has run only 600 ms, so nothing has fired. 500 ms more makes 1100 ms, and the callback
        // runs once and hides the dialog.
        dialog.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, timeouts[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, timeouts[0]);
        assertFalse(dialog.isShowing());
        dialog.show();
        // Dismissing cancels the pending timeout, and a second dismiss is tolerated: 2000 ms of
        // idling afterwards adds no call.
        dialog.dismiss();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, timeouts[0]);
    }

    @Test
    public void aListAsksForTheNextPageOnceAtItsEndAndStopsAfterAShortPage() {
        MyListView list = new MyListView(activity, null);
        final int[] loads = {0};
        list.setOnLoadListener(() -> loads[0]++);
        list.setPageSize(5);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new ArrayList<String>(Collections.nCopies(5, "zone"))));
        // The arguments are first visible 0, visible count 6 and total 6, a scroll that reaches
        // the last row. The repeated call must not ask again while the first load is still open.
        list.onScroll(list, 0, 6, 6);
        list.onScroll(list, 0, 6, 6);
        assertEquals(1, loads[0]);
        list.onLoadComplete();
        list.onScroll(list, 0, 6, 6);
        assertEquals(2, loads[0]);
        // A result of 3 is shorter than the page size of 5 and marks the last page, so the next
        // scroll loads nothing. Loading is then switched off, so a full result of 5 still brings
        // no load.
        list.setResultSize(3);
        list.onLoadComplete();
        list.onScroll(list, 0, 6, 6);
        list.setLoadEnable(false);
        list.setResultSize(5);
        list.onScroll(list, 0, 6, 6);
        assertEquals(2, loads[0]);
        // The adapter counts one row more than the five items.
        assertEquals(5, list.getAdapter().getCount() - 1);
    }

    @Test
    public void aWheelWrapsWhenCyclicAndStopsAtItsEndsOtherwise() {
        WheelView wheel = new WheelView(activity, null);
        wheel.setViewAdapter(new DateNumericAdapter(activity, 0, 9));
        // The wheel is not cyclic, so 12 lies beyond items 0 to 9 and is held at the last item, 9.
        wheel.setCurrentItem(12);
        assertEquals(9, wheel.getCurrentItem());
        wheel.setCyclic(true);
        // Cyclic, 12 wraps round the ten items to 12 − 10 = 2.
        wheel.setCurrentItem(12);
        assertEquals(2, wheel.getCurrentItem());
        wheel.getChildAt(4).performClick();
        assertEquals(4, wheel.getCurrentItem());
    }
}
