/*
 * Checks that the guide's enter button stays hidden until the pager reaches its last page, then
 * opens the home screen and finishes the guide.
 */
package com.neusoft.gopaync.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The guide pages: the enter button shows only on the last page and leads home. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void theLastGuidePageLeadsHome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.viewpager);
        View button = welcome.findViewById(R.id.buttonWel);
        // The last page index must be above 0, so moving there is a real page change.
        int last = pager.getAdapter().getCount() - 1;
        assertTrue(last > 0);
        // The button may be invisible or gone on the first page; only visible fails.
        assertTrue(button.getVisibility() != View.VISIBLE);

        // Moving the pager to the last page alone must make the button visible.
        pager.setCurrentItem(last);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
