/*
 * Supplies the three order-list pages to a ViewPager as fragments (appointment registration,
 * clinic payment and scan payment orders), with matching tab titles read from string resources.
 */
package com.neusoft.gopaync.home.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.home.fragments.orderfragments.OrderClinicPaymentFragment;
import com.neusoft.gopaync.home.fragments.orderfragments.OrderRegisterFragment;
import com.neusoft.gopaync.home.fragments.orderfragments.OrderScanFragment;

/**
 * 订单Adapter
 */
public class HomeOrderPagerAdapter extends FragmentPagerAdapter {

    /**
     * Used only to look up the tab title strings.
     */
    private Context context;

    public HomeOrderPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // getCount is fixed at 3, so only positions 0 to 2 are requested; any other position
        // returns null.
        switch (position) {
            case 0: //预约挂号
                return new OrderRegisterFragment();
            case 1: //门诊缴费
                return new OrderClinicPaymentFragment();
            case 2: //扫码缴费
                return new OrderScanFragment();
        }
        return null;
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
        // Positions outside 0 to 2 get an empty title rather than null.
        String title = "";
        switch (position) {
            case 0: //预约挂号
                title = context.getString(R.string.activity_home_order_title_reg);
                break;
            case 1: //门诊缴费
                title = context.getString(R.string.activity_home_order_title_cli);
                break;
            case 2: //扫码缴费
                title = context.getString(R.string.activity_home_order_title_scan);
                break;
        }
        return title;
    }

    /**
     * Empty body without super, so the base class never detaches these fragments when pages leave
     * the kept range; they stay attached in the FragmentManager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

}
