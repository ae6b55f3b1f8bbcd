/*
 * Hosts three child pages (mine, fragments, friends) in a ViewPager, with three title tabs and a
 * cursor image. The cursor slides one third of the screen width for each page step. InitImage and
 * InitViewPager run from setListener, and updateData, onHiddenChanged and setDelStat depend on the
 * list of pages they build. The host forwards refreshes and delete mode to the child pages. It
 * also ends the fragment page's compose mode when that page is selected or the host is hidden.
 */
package com.evvaro.fragment;

import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.activity.HomePageActivity;
import com.evvaro.adapter.FriendPrizePagerAdapter;

import java.util.ArrayList;

/**
 * 主页面，收藏页面
 * 
 */

public class StorageFragment extends BaseFragment<HomePageActivity> {
	private TextView title_1, title_2, title_3;
	private ImageView image;
	/**
	 * Index of the selected page; it is the start point of the cursor animation and the gate for
	 * the friend page's delete mode.
	 */
	private int currIndex;// 当前页卡编号
	private int bmpW;// 横线图片宽度
	private int offset;// 图片移动的偏移量
	private ViewPager mPager;
	private ArrayList<BaseFragment<HomePageActivity>> arrayFragment;
	@Override
	protected int loadViewLayout() {
		return R.layout.fragment_hp_storage;
	}

	@Override
	protected void findViewById() {
		title_1 = (TextView) activity.findViewById(R.id.frag_storage_title_1);
		title_2 = (TextView) activity.findViewById(R.id.frag_storage_title_2);
		title_3 = (TextView) activity.findViewById(R.id.frag_storage_title_3);
		
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	protected void setListener() {
		title_1.setOnClickListener(this);
		title_2.setOnClickListener(this);
		title_3.setOnClickListener(this);
		InitImage();
		InitViewPager();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frag_storage_title_1:
			mPager.setCurrentItem(0);
			break;
		case R.id.frag_storage_title_2:
			mPager.setCurrentItem(1);
			break;
		case R.id.frag_storage_title_3:
			mPager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	@Override
	public void updateData() {
		try {
			// Forwards the refresh to every page; any exception, such as one thrown before
			// arrayFragment exists, is swallowed.
			if (arrayFragment.get(0)!=null) {
				arrayFragment.get(0).updateData();
			}
			if (arrayFragment.get(1)!=null) {
				arrayFragment.get(1).updateData();
			}
			if (arrayFragment.get(2)!=null) {
				arrayFragment.get(2).updateData();
			}
		} catch (Exception e) {}
	}
	

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Delete and compose modes end whenever visibility changes, in both directions.
		if (activity.getDelState()) {
			activity.setStorageDel(false);
		}
		((StorageFragFragment)arrayFragment.get(1)).initCompose();
	}


	/**
	 * 初始化动画
	 */
	public void InitImage() {
		image = (ImageView) activity.findViewById(R.id.frag_storage_cursor);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Each tab gets one third of the screen width, and the cursor is resized to that width.
		bmpW = screenW / 3;
		ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        layoutParams.width = bmpW;
        image.setLayoutParams(layoutParams);
		offset = 0;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		image.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * 初始化fragmentpager
	 */
	private void InitViewPager() {
		mPager = (ViewPager) activity.findViewById(R.id.frag_fragment_content);
		arrayFragment = new ArrayList<BaseFragment<HomePageActivity>>();//添加fragment
		StorageMyFragment prizeMyFragment=new StorageMyFragment();
		StorageFragFragment prizeFragFragment=new StorageFragFragment();
		StorageFriendFragment prizeFriendFragment=new StorageFriendFragment();
		arrayFragment.add(prizeMyFragment);
		arrayFragment.add(prizeFragFragment);
		arrayFragment.add(prizeFriendFragment);
		mPager.setAdapter(new FriendPrizePagerAdapter(getChildFragmentManager(),arrayFragment));
		mPager.setCurrentItem(0);// 设置当前页
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());// 添加事件
	}

	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Computed when the listener is created, after InitImage; with a 1080 px screen and offset
		 * 0 it is 360.
		 */
		private int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Moving from page 0 to page 2 animates the cursor from x 0 to 720 and keeps it there.
			Animation animation = new TranslateAnimation(currIndex * one, one* position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(200);
			image.startAnimation(animation);
			// Delete mode is turned off when the friend page is selected.
			if (currIndex==2&&activity.getDelState()) {
				activity.setStorageDel(false);
			}
			if (currIndex==1) {
				((StorageFragFragment)arrayFragment.get(1)).initCompose();
			}
		}

	}
	
	
	
	/**
	 * The mine and fragment pages always get the new state, but the friend page gets it only while
	 * it is the selected page.
	 */
	public void setDelStat(boolean isDel){
		if (arrayFragment.get(0)!=null) {
			((StorageMyFragment)arrayFragment.get(0)).setDelState(isDel);
		}
		if (arrayFragment.get(1)!=null) {
			((StorageFragFragment)arrayFragment.get(1)).setDelState(isDel);
		}
		if (arrayFragment.get(2)!=null) {
			if (currIndex==2) {
				((StorageFriendFragment)arrayFragment.get(2)).setDelState(isDel);
			}
		}
	}
}
