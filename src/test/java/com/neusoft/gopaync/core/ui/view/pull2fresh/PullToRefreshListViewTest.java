/*
 * Drives PullToRefreshListView with synthetic touch gestures and records which OnRefreshListener2
 * callback fires. setUp lays out a two-row list filling a real activity and registers a listener
 * that appends down or up to calls. drag sends one down, ten moves and an up. The tests check four
 * things. A long pull from the top starts a single refresh that lasts until onRefreshComplete. In
 * BOTH mode, a pull up at the end of the list loads more. Short pulls, and pulls against the mode,
 * start nothing.
 */
package com.neusoft.gopaync.core.ui.view.pull2fresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewTest {

    private PullToRefreshListView refreshView;
    /**
     * Records callbacks in order, so comparing its toString checks the order as well as the count.
     */
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        refreshView = new PullToRefreshListView(activity);
        refreshView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[]{"a", "b"}));
        // Attached at full size so the gestures have room to travel.
        activity.setContentView(refreshView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Idling the main looper runs the pending layout before any touch arrives.
        shadowOf(Looper.getMainLooper()).idle();
        // Registered after layout, so only the gestures below can add entries.
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
                calls.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
                calls.add("up");
            }
        });
    }

    /** Drags a finger from fromY to toY in small steps and lets go. */
    private void drag(float fromY, float toY) {
        // All events share one down time; moves come 10 ms apart and the release at 200 ms, so the
        // gesture reads as a steady drag.
        long t = SystemClock.uptimeMillis();
        refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Worked: from 50 to 400 the moves land at 85, 120 and so on up to 400, in steps of 35
            // pixels.
            float y = fromY + (toY - fromY) * i / 10;
            refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void longPullDownRefreshesUntilCompleteAndBothModeLoadsMoreFromTheEnd() {
        refreshView.setMode(PullToRefreshBase.Mode.BOTH);

        // A 350-pixel pull from near the top is long enough to start a refresh.
        drag(50, 400);
        assertEquals("[down]", calls.toString());
        assertTrue(refreshView.isRefreshing());
        // A second pull while refreshing starts nothing.
        drag(50, 400);
        // Still one entry: the second pull changed nothing.
        assertEquals(1, calls.size());

        // Completing clears the refreshing state and leaves the view scrolled back to 0.
        refreshView.onRefreshComplete();
        assertFalse(refreshView.isRefreshing());
        assertEquals(0, refreshView.getScrollY());

        // Two short rows leave the list at its end too, so a pull up loads the next page.
        drag(400, 50);
        assertEquals("[down, up]", calls.toString());
    }

    @Test
    public void shortPullAndPullAgainstTheModeRefreshNothing() {
        // This mode only allows pulling from the start, so the upward drag is refused by mode,
        // while the downward one is too short.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // A 70-pixel pull stays below what starts a refresh.
        drag(50, 120);
        drag(400, 50);

        assertTrue(calls.isEmpty());
        assertFalse(refreshView.isRefreshing());
        // Neither gesture leaves the view scrolled once the finger lifts.
        assertEquals(0, refreshView.getScrollY());
    }
}
