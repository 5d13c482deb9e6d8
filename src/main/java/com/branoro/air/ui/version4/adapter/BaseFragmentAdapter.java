/*
 * Serves a fixed array of fragments as pager pages, page i being mLists[i]; a null array gives
 * zero pages.
 */
package com.branoro.air.ui.version4.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class BaseFragmentAdapter extends FragmentPagerAdapter {
    Fragment[] mLists;

    public BaseFragmentAdapter(FragmentManager fm, Fragment[] mLists) {
        super(fm);
        this.mLists = mLists;
    }

    @Override
    public Fragment getItem(int position) {
        // The position must lie from 0 to mLists.length - 1.
        return mLists[position];
    }

    @Override
    public int getCount() {
        if(mLists==null){
            return 0;
        }else {
            return mLists.length;
        }
    }
}
