/*
 * Checks SiHomeFragment's lazy-loading rules with a subclass that only counts its three hooks. The
 * tests set the base class's readiness flags directly instead of attaching the fragment, then
 * change setUserVisibleHint. loadData runs once, the first time the tab is both prepared and
 * visible. refreshData and refreshLoginState run on every change to visible, and nothing runs
 * while the tab is hidden.
 */
package com.neusoft.gopaync.core.ui.activity.v4;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SiHomeFragmentTest {

    /** A home tab that counts what the base class runs, as the app's tabs raise its flags. */
    public static class CountingTab extends SiHomeFragment {
        /**
         * Package-private counters read by the test methods.
         */
        int loads;
        int refreshes;
        int loginRefreshes;

        @Override
        protected void loadData() {
            loads++;
        }

        @Override
        protected void refreshData() {
            refreshes++;
        }

        @Override
        protected void refreshLoginState() {
            loginRefreshes++;
        }
    }

    @Test
    public void loadDataRunsOnceWhenFirstShownWhileRefreshesRunEachTime() {
        CountingTab tab = new CountingTab();
        tab.setUserVisibleHint(false);

        // View built while the tab is off screen: nothing is fetched yet.
        tab.isPrepared = true;
        tab.isViewCreated = true;
        tab.isViewInitialized = true;
        // With the hint false, neither lazyLoad nor onViewInitialized reaches any hook.
        tab.lazyLoad();
        tab.onViewInitialized();
        assertEquals(0, tab.loads + tab.refreshes + tab.loginRefreshes);

        // Worked: visible, hidden, visible gives one load plus one refresh and one login refresh
        // for each of the two visible calls; the hidden call adds nothing.
        tab.setUserVisibleHint(true);
        tab.setUserVisibleHint(false);
        tab.setUserVisibleHint(true);

        assertEquals(1, tab.loads);
        assertEquals(2, tab.refreshes);
        assertEquals(2, tab.loginRefreshes);
    }

    @Test
    public void tabShownBeforeItsViewExistsLoadsWhenTheViewCallsLazyLoad() {
        CountingTab tab = new CountingTab();
        tab.setUserVisibleHint(true);
        // Visible before isPrepared is set: the load waits.
        assertEquals(0, tab.loads);

        tab.isPrepared = true;
        // Only isPrepared is set, and that is enough for lazyLoad to run the load a visible tab
        // still owes.
        tab.lazyLoad();

        assertEquals(1, tab.loads);
    }
}
