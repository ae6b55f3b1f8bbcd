/*
 * Supplies a ViewPager with fragments from a list passed in by the caller: page i is the list's
 * i-th fragment, and the page count is the list's current size, read through the reference it
 * holds.
 */
package com.evvaro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FriendPrizePagerAdapter extends FragmentPagerAdapter{
	
	private List<? extends Fragment> arrayFragment;
	
	public FriendPrizePagerAdapter(FragmentManager fm,
			List<? extends Fragment> arrayFragment) {
		super(fm);
		this.arrayFragment=arrayFragment;
	}

	@Override
	public Fragment getItem(int position) {
		return arrayFragment.get(position);
	}

	@Override
	public int getCount() {
		return arrayFragment.size();
	}
}
