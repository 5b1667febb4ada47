/*
 * Hosts the home screen's order tab: a titled toolbar, a TabLayout and a ViewPager filled by
 * HomeOrderPagerAdapter, with each tab given a custom view. onCreateView inflates the layout,
 * builds the views, sets isPrepared and then calls the inherited lazyLoad. setData, setLogout and
 * refreshFragmentVisibility reach each page by a fixed position through the adapter's
 * instantiateItem. Positions 0 to 3 must therefore hold the register, clinic payment, scan and
 * store page fragments in that order, or the casts fail. Calls that arrive before the view exists
 * do nothing, because of the rootView or viewPager null checks.
 */
package com.neusoft.gopaync.home.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.activity.v4.SiHomeFragment;
import com.neusoft.gopaync.function.actionbar.ToolbarHelper;
import com.neusoft.gopaync.home.adapter.HomeOrderPagerAdapter;
import com.neusoft.gopaync.home.fragments.orderfragments.OrderClinicPaymentFragment;
import com.neusoft.gopaync.home.fragments.orderfragments.OrderRegisterFragment;
import com.neusoft.gopaync.home.fragments.orderfragments.OrderScanFragment;
import com.neusoft.gopaync.home.fragments.orderfragments.OrderStoreFragment;

public class OrderFragment extends SiHomeFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private HomeOrderPagerAdapter pagerAdapter;

    private View rootView;

    /**
     * The declaration order here is not the page order: setData sends scan to position 2 and store
     * to position 3.
     */
    public enum OrderType{
        register,
        clinic,
        store,
        scan
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView= inflater.inflate(R.layout.fragment_home_order, container,false);
        initViews();
        initListeners();
        initData();
        // The flag is set only after the views and the adapter exist, and just before the
        // inherited lazyLoad runs.
        isPrepared = true;
        super.lazyLoad();
        return rootView;
    }



    @Override
    protected void initListeners() {
    }

    @Override
    protected void initViews()
    {
        viewPager = rootView.findViewById(R.id.container);
        tabLayout = rootView.findViewById(R.id.tabs);

        ToolbarHelper.getTitleToolBar((Toolbar)rootView.findViewById(R.id.toolbar),getResources().getString(R.string.activity_orderlist_title));

        // Pages are managed by the activity's support fragment manager, and the activity is passed
        // to the adapter as well.
        pagerAdapter = new HomeOrderPagerAdapter(
                getActivity().getSupportFragmentManager(),getActivity());
        viewPager.setAdapter(pagerAdapter);
        // One page on each side of the visible page is kept alive.
        viewPager.setOffscreenPageLimit(1);
        // Tabs take their titles from the adapter, so the loop below can read tab.getText() for
        // each tab.
        tabLayout.setupWithViewPager(viewPager); //让TabLayout和ViewPager关联

        //得到手机屏幕宽度
        int screenW = getScreenWidth();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            RelativeLayout tabLinearLayout = (RelativeLayout) LayoutInflater
                    .from(getActivity()).inflate(
                            R.layout.view_tab_layout, tabLayout, false);
            ViewGroup.LayoutParams layoutParams = tabLinearLayout.getLayoutParams();
            // For a 1080-wide screen with 5 tabs, the bar becomes scrollable and each tab is 1080
            // / 4.5 = 240 wide. With 4 tabs, the default mode and width stay. A 600-wide screen
            // with 4 tabs gets 600 / 3.5 = 171.
            if(screenW>=720) {
                if (tabLayout.getTabCount()>4) { // >4,可左右滑动的tab
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    layoutParams.width = (int) (screenW / 4.5); // 保证前一个小tab的的一半也显示出来，提示可左右滑动
                    tabLinearLayout.setLayoutParams(layoutParams);
                }
            }else{
                if (tabLayout.getTabCount()>3) { // >3,可左右滑动的tab
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    layoutParams.width = (int) (screenW / 3.5); // 保证前一个小tab的的一半也显示出来，提示可左右滑动
                    tabLinearLayout.setLayoutParams(layoutParams);
                }
            }

            TextView tabTitleTv = (TextView) tabLinearLayout.findViewById(R.id.tab_title);
            tabTitleTv.setText(tab.getText());
            // Only the first tab hides its divider, so dividers appear between tabs and not before
            // the first.
            if(i==0)
                tabLinearLayout.findViewById(R.id.tab_divider).setVisibility(View.GONE);
            tab.setCustomView(tabLinearLayout);
        }

    }

    @Override
    protected void initData() {

    }


    /**
     * The data is passed unchanged, with isToday, to the setData of the page that orderType
     * selects. Before onCreateView has run, the call is ignored.
     */
    public <T> void setData(T data,boolean isToday, OrderType orderType)
    {
        if(rootView!=null){
            switch(orderType)
            {
                case register:
                    ((OrderRegisterFragment) viewPager.getAdapter().instantiateItem(viewPager, 0)).setData(data,isToday);
                    break;
                case clinic:
                    ((OrderClinicPaymentFragment) viewPager.getAdapter().instantiateItem(viewPager, 1)).setData(data,isToday);
                    break;
                case scan:
                    ((OrderScanFragment) viewPager.getAdapter().instantiateItem(viewPager, 2)).setData(data,isToday);
                    break;
                case store:
                    ((OrderStoreFragment) viewPager.getAdapter().instantiateItem(viewPager, 3)).setData(data,isToday);
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    protected void refreshFragmentVisibility() {
        if(viewPager!=null){
            // Asks the adapter for the fragment at each of the four positions, so every page is
            // reached even if it is not currently shown.
            OrderRegisterFragment registerOrderFragment = (OrderRegisterFragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
            OrderClinicPaymentFragment orderClinicPaymentFragment = (OrderClinicPaymentFragment) viewPager.getAdapter().instantiateItem(viewPager, 1);
            OrderScanFragment orderScanFragment = (OrderScanFragment) viewPager.getAdapter().instantiateItem(viewPager, 2);
            OrderStoreFragment orderStoreFragment = (OrderStoreFragment) viewPager.getAdapter().instantiateItem(viewPager, 3);
            // Each page's current hint is set back on itself, so the page's setUserVisibleHint
            // handling runs again without changing the value.
            registerOrderFragment.setUserVisibleHint(registerOrderFragment.getUserVisibleHint());
            orderClinicPaymentFragment.setUserVisibleHint(orderClinicPaymentFragment.getUserVisibleHint());
            orderScanFragment.setUserVisibleHint(orderScanFragment.getUserVisibleHint());
            orderStoreFragment.setUserVisibleHint(orderStoreFragment.getUserVisibleHint());
        }
    }

    private int getScreenWidth(){
        Rect outRect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        // Uses the right edge of the visible frame as the width, which matches it only when the
        // frame starts at x = 0.
        return outRect.right;
    }



    //用户退出登录，所有Fragment都需要退出登录状态
    public void setLogout(){
        // Every one of the four pages is told to log out; if the view was never created, nothing
        // happens.
        if(rootView!=null){
            ((OrderRegisterFragment)viewPager.getAdapter().instantiateItem(viewPager, 0)).setLogout();
            ((OrderClinicPaymentFragment)viewPager.getAdapter().instantiateItem(viewPager, 1)).setLogout();
            ((OrderScanFragment)viewPager.getAdapter().instantiateItem(viewPager, 2)).setLogout();
            ((OrderStoreFragment)viewPager.getAdapter().instantiateItem(viewPager, 3)).setLogout();
        }
    }
}
