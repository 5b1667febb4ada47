/*
 * Supplies the three home pages (main, service, mine) to a ViewPager as fragments and builds a
 * custom tab view for each. instantiateItem records the FragmentManager tag of each page it
 * creates, indexed by position, and destroyItem clears it again. update(position) uses that list
 * to find the live fragment and refresh it, which only has an effect on a MineFragment.
 */
package com.neusoft.gopaync.home.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.home.fragments.MainFragment;
import com.neusoft.gopaync.home.fragments.MineFragment;
import com.neusoft.gopaync.home.fragments.ServiceFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    public HomeFragmentPagerAdapter(FragmentManager fm, Context ctx) {
        super(fm);
        context = ctx;

        fragmentManager = fm;
    }

    /**
     * 首页切换tab
     */
    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 2 map to the three tabs; any other position falls through to a new
        // MainFragment.
        switch (position) {
            case 0:
                //首页选项卡
                return new MainFragment();
            case 1:
                // 服务选项卡
                return new ServiceFragment();
            case 2:
                //我的选项卡
                return new MineFragment();
        }
        return new MainFragment();
    }

    /**
     * Tab个数
     */
    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No text title here; each tab's label and icon are set on the view built by getTabView.
        return null;
    }

    /**
     * 获取自定义tab，包括提示和图标
     */
    public View getTabView(int position) {
        // Inflated without a parent, so the caller must attach the returned view; the badge always
        // starts hidden.
        View view = LayoutInflater.from(context).inflate(R.layout.view_home_tab_layout, null);
        TextView title = (TextView) view.findViewById(R.id.tab_title);
        ImageView badget = (ImageView) view.findViewById(R.id.tab_badge);
        ImageView icon = (ImageView) view.findViewById(R.id.tab_icon);
        badget.setVisibility(View.INVISIBLE);
        // Only position 0 starts selected, so the first tab shows as active; positions outside 0
        // to 2 keep the layout's default title and icon.
        switch (position) {
            case 0:
                title.setText(R.string.main_tab_title_main);
                icon.setImageResource(R.drawable.selector_main_tab_main);
                view.setSelected(true);
                break;
            case 1:
                title.setText(R.string.main_tab_title_service);
                icon.setImageResource(R.drawable.selector_main_tab_service);
                break;
            case 2:
                title.setText(R.string.main_tab_title_mine);
                icon.setImageResource(R.drawable.selector_main_tab_mine);
                break;
        }
        return view;
    }


    private FragmentManager fragmentManager;
    /**
     * Tag per page position; a null entry means that page is not currently instantiated.
     */
    private List<String> fragmentTags = new ArrayList<>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object obj = super.instantiateItem(container, position);
        // Tags are stored at the index of their position.
        while (fragmentTags.size() <= position) {
            fragmentTags.add(null);
        }
        // Rebuilds the tag the base class gives the fragment from the container id and getItemId,
        // e.g. container id 7 and position 1 give "android:switcher:7:1" with the default item id.
        fragmentTags.set(position, makeFragmentTag(container.getId(), getItemId(position)));
        return obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only clears the stored tag; super is not called, so the base class does not detach the
        // fragment. Positions never instantiated are ignored.
        if (fragmentTags.size() > position) {
            fragmentTags.set(position, null);
        }
    }

    private static String makeFragmentTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    /**
     * Returns quietly when the position has no stored tag or the FragmentManager no longer holds
     * that fragment; other fragment types are ignored.
     */
    public void update(int position) {
        Fragment fragment = null;

        if (fragmentManager != null && fragmentTags != null
                && fragmentTags.size() > position && fragmentTags.get(position) != null) {
            fragment = fragmentManager.findFragmentByTag(fragmentTags.get(position));
        }

        if (fragment == null) {
            return;
        }

        if (fragment instanceof MineFragment) {
            ((MineFragment) fragment).setData();
        }
    }
}
