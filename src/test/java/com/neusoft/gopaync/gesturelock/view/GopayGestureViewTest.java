/*
 * Checks GopayGestureView on its own, hosted in a plain Activity at 300 x 300 px. Every callback
 * is recorded as a string in calls, and entries are removed in order as they are asserted. draw
 * turns point numbers into one down, some moves and one up at cell centres, and toast builds an
 * expected toast entry from a string resource. State 101 is the two-drawing setup. State 102 first
 * reports a drawing for outside verification and waits for verifyPassed or verifyFailed before
 * going on to setup. After each error the tests idle the looper for one second before drawing
 * again.
 */
package com.neusoft.gopaync.gesturelock.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.neusoft.gopaync.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GopayGestureViewTest {

    private Activity activity;
    private GopayGestureView view;
    /** Every callback as text: "result:101:1236:true", "verify:1598", "toast:<msg>:true". */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new GopayGestureView(activity);
        FrameLayout root = new FrameLayout(activity);
        // 300 x 300 px: cell centres at 50, 150 and 250.
        root.addView(view, new FrameLayout.LayoutParams(300, 300));
        activity.setContentView(root, new ViewGroup.LayoutParams(300, 300));
        // Idling lets the layout run, so the view has its 300 px size before any touch arrives.
        shadowOf(Looper.getMainLooper()).idle();
        view.setGestureCallBack(new GopayGestureView.GestureCallback() {
            @Override
            public void gestureResultListener(int flag, List<GopayGestureView.GesturePoint> points, boolean success) {
                calls.add("result:" + flag + ":" + join(points) + ":" + success);
            }

            @Override
            public void gestureVerify(List<GopayGestureView.GesturePoint> points) {
                calls.add("verify:" + join(points));
            }

            @Override
            public void gestureToast(String message, boolean success) {
                calls.add("toast:" + message + ":" + success);
            }
        });
    }

    private static String join(List<GopayGestureView.GesturePoint> points) {
        StringBuilder sb = new StringBuilder();
        for (GopayGestureView.GesturePoint p : points) {
            // The expected strings show each point printing as its number, so points 1, 2, 3 and 6
            // join to "1236".
            sb.append(p.toString());
        }
        return sb.toString();
    }

    /** Draws through the given points, numbered 1 to 9 row by row. */
    private void draw(int... numbers) {
        float[] xy = centre(numbers[0]);
        send(MotionEvent.ACTION_DOWN, xy);
        for (int i = 1; i < numbers.length; i++) {
            send(MotionEvent.ACTION_MOVE, centre(numbers[i]));
        }
        send(MotionEvent.ACTION_UP, centre(numbers[numbers.length - 1]));
    }

    private static float[] centre(int number) {
        int index = number - 1;
        // Example: point 6 is index 5, so x = 50 + 100 * 2 = 250 and y = 50 + 100 * 1 = 150.
        return new float[]{50 + 100 * (index % 3), 50 + 100 * (index / 3)};
    }

    private void send(int action, float[] xy) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, xy[0], xy[1], 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The flag is the second argument of gestureToast; in the assertions below, error toasts carry
     * true and prompts carry false.
     */
    private String toast(int resId, boolean error) {
        return "toast:" + activity.getString(resId) + ":" + error;
    }

    @Test
    public void setupAsksTwiceAndReportsWhetherBothDrawingsMatch() {
        view.setState(101);

        // Too short: refused with an error, nothing recorded.
        draw(1, 2, 3);
        // remove(0) checks the oldest callback and takes it off the list, so each assertion sees
        // the next one in order.
        assertEquals(toast(R.string.gestureview_err_short, true), calls.remove(0));
        // One second of looper time passes so the refused drawing is cleared before the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // 1 straight to 3 passes over 2, which joins the gesture.
        draw(1, 3, 6);
        assertEquals(toast(R.string.gestureview_draw_again, false), calls.remove(0));
        draw(1, 2, 3, 6);
        assertEquals("result:101:1236:true", calls.remove(0));
        assertTrue(calls.isEmpty());

        // A different second drawing fails and setup starts over from the first drawing.
        draw(1, 4, 7, 8);
        // The first drawing's prompt to draw again is dropped so the mismatch callbacks are read
        // first.
        calls.clear();
        draw(1, 4, 7, 9);
        // On a mismatch, the failed result comes before the error toast.
        assertEquals("result:101:14789:false", calls.remove(0));
        assertEquals(toast(R.string.gestureview_err_mismatch, true), calls.remove(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        draw(1, 4, 7, 9);
        // After the wait, the same drawing counts as a new first drawing, so the prompt to draw
        // again returns.
        assertEquals(toast(R.string.gestureview_draw_again, false), calls.remove(0));
    }

    @Test
    public void modifyVerifiesTheOldGestureFirstAndThenSetsUpANewOne() {
        view.setState(102);
        draw(1, 5, 9, 8);
        assertEquals("verify:1598", calls.remove(0));

        // Locked while the server checks: a second drawing is ignored.
        draw(1, 2, 3, 6);
        assertTrue(calls.isEmpty());

        // verifyFailed reports the outside check's refusal and puts the view into its error
        // display.
        view.verifyFailed();
        assertEquals(toast(R.string.gestureview_err_verify, true), calls.remove(0));
        // Still locked until the wrong gesture has been cleared.
        draw(1, 2, 3, 6);
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        draw(1, 5, 9, 6);
        assertEquals("verify:1596", calls.remove(0));

        // verifyPassed moves the view on to drawing a new gesture, which then takes two matching
        // drawings and ends with a result under flag 101.
        view.verifyPassed();
        assertEquals(toast(R.string.gestureview_draw_new, false), calls.remove(0));
        draw(3, 2, 1, 4);
        draw(3, 2, 1, 4);
        // The first drawing's prompt is logged before the second drawing's result.
        assertEquals(toast(R.string.gestureview_draw_again, false), calls.remove(0));
        assertEquals("result:101:3214:true", calls.remove(0));
    }
}
