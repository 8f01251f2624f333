package com.alvivel.voice.recorder;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The player's pages: 0 is the details of the file on screen, 1 the list of files. With a count of
 * 1 only the details page shows.
 */
public class PagerFragmentAdapter extends FragmentPagerAdapter {
    private int count;

    public PagerFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0)
            return DetailFragment.newInstance();
        return ListFileFragment.newInstance();
    }
}
