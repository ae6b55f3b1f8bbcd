package com.evvaro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evvaro.activity.FriendPrizeActivity;
import com.evvaro.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * Pages are the given fragments in list order, held by reference. Fragments already created stay
 * in the FragmentManager, so later list changes may not replace them.
 */
public class FriendPrizePagerAdapter extends FragmentPagerAdapter{
	
	private ArrayList<BaseFragment<FriendPrizeActivity>> arrayFragment;
	
	public FriendPrizePagerAdapter(FragmentManager fm,
			ArrayList<BaseFragment<FriendPrizeActivity>> arrayFragment) {
		super(fm);
		this.arrayFragment=arrayFragment;
	}

	@Override
	public Fragment getItem(int arg0) {
		return arrayFragment.get(arg0);
	}

	@Override
	public int getCount() {
		return arrayFragment.size();
	}
}
