/*
 * Shows the user's favorites as swipeable pages with tabs. A ViewPager gets its fragments from
 * SectionsPagerAdapter and a TabLayout is bound to it. Each tab's default view is then replaced by
 * an inflated custom view that carries the same title. The toolbar shows a title and a back arrow
 * that calls onBackPressed, and the data and event setup hooks are empty.
 */
package com.neusoft.gopaync.favorite;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ToolbarHelper;
import com.neusoft.gopaync.function.favorite.SectionsPagerAdapter;

public class FavoriteActivity extends SiActivity {
    private SectionsPagerAdapter favoritePagerAdapter;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        String title = getResources().getString(R.string.favorite_title);
        toolbar = ToolbarHelper.getTitleAndBackToolBar(toolbar, v -> onBackPressed(),title);
        setSupportActionBar(toolbar);

        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        favoritePagerAdapter = new SectionsPagerAdapter(
                getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(favoritePagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // This call creates the tabs from the adapter's pages, so the loop below must run after it
        // to find them.
        tabLayout.setupWithViewPager(mViewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // The tab layout is passed as parent so layout params apply, but the view is not
            // attached here; setCustomView adds it to the tab.
            RelativeLayout relativeLayout =
                    (RelativeLayout) LayoutInflater.from(this)
                            .inflate(R.layout.view_tab_layout, tabLayout, false);
            TextView tabTextView = (TextView) relativeLayout.findViewById(R.id.tab_title);
            tabTextView.setText(tab.getText());
            // The divider is hidden only on the first tab, so dividers show from the second tab
            // onward.
            if (i == 0) {
                View divider = relativeLayout.findViewById(R.id.tab_divider);
                divider.setVisibility(View.GONE);
            }
            tab.setCustomView(relativeLayout);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {

    }


}
