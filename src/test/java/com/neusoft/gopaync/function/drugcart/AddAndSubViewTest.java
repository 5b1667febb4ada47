/*
 * Checks the quantity stepper AddAndSubView in one run. Every value its OnNumChangeListener
 * reports is collected in a list. The minus button, the number text and the plus button are
 * reached as children 0, 1 and 2 and driven by clicks and setNum, while the test asserts the shown
 * text, whether each button is enabled, and how many changes were reported.
 */
package com.neusoft.gopaync.function.drugcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddAndSubViewTest {

    @Test
    public void keepsTheQuantityBetweenOneAndNineHundredNinetyNineAndReportsOnlyChanges() {
        AddAndSubView view = new AddAndSubView(RuntimeEnvironment.getApplication());
        final List<Integer> reported = new ArrayList<>();
        view.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
            @Override
            public void onNumChange(View v, int num) {
                reported.add(num);
            }
        });
        TextView sub = (TextView) view.getChildAt(0);
        TextView num = (TextView) view.getChildAt(1);
        TextView add = (TextView) view.getChildAt(2);

        // Starts at the minimum: "-" is off, and going below 1 changes nothing.
        assertFalse(sub.isEnabled());
        // 0 lies below the minimum of 1, so the view stays at 1; that is no change, so nothing is
        // reported.
        view.setNum(0);
        assertTrue(reported.isEmpty());
        assertEquals("1", num.getText().toString());

        add.performClick();
        assertEquals(Integer.valueOf(2), reported.get(0));
        assertTrue(sub.isEnabled());

        // 1500 is held at the maximum of 999, which becomes the second report and turns the plus
        // button off.
        view.setNum(1500);
        assertEquals(Integer.valueOf(999), reported.get(1));
        assertEquals("999", num.getText().toString());
        assertFalse(add.isEnabled());

        sub.performClick();
        assertEquals(Integer.valueOf(998), reported.get(2));
        // Setting the value the view already holds, 998, reports nothing, so the count stays at
        // three.
        view.setNum(998);
        assertEquals(3, reported.size());
    }
}
