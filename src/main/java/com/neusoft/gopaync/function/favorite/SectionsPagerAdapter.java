package com.neusoft.gopaync.function.favorite;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.neusoft.gopaync.favorite.fragment.FavDoctorListFragment;
import com.neusoft.gopaync.favorite.fragment.FavHospitalListFragment;
import com.neusoft.gopaync.favorite.fragment.FavProductListFragment;
import com.neusoft.gopaync.favorite.fragment.FavStoreListFragment;

/**
 * 我的收藏的分页：0 医生、1 医院、2 药品、3 药店。每页的标题即对应标签页的文字。
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Page titles in page order; getCount, getItem and getPageTitle all follow this order.
     */
    private static final String[] TITLES = {"医生", "医院", "药品", "药店"};

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: // 收藏的医生
                return FavDoctorListFragment.create();
            case 1: // 收藏的医院
                return FavHospitalListFragment.create();
            case 2: // 收藏的药品
                return FavProductListFragment.create();
            case 3: // 收藏的药店
                return FavStoreListFragment.create();
        }
        // getCount() keeps the pager from asking for other positions.
        return null;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position >= 0 && position < TITLES.length ? TITLES[position] : "";
    }
}
