/*
 * Shows a friend's prizes on two swipeable pages, with a cursor image under the two titles that
 * slides to the selected page. The friend ID that loadViewLayout reads from the intent is passed
 * to both page fragments when InitViewPager builds the pager. setListener wires the title clicks,
 * sizes the cursor and then builds the pager. Tapping a title selects its page, and the
 * page-change listener animates the cursor from the previous page index to the new one.
 */
package com.evvaro.activity;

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
import com.evvaro.adapter.FriendPrizePagerAdapter;
import com.evvaro.fragment.BaseFragment;
import com.evvaro.fragment.FriendFragPrizeFragment;
import com.evvaro.fragment.FriendPrizeFragment;

import java.util.ArrayList;

public class FriendPrizeActivity extends BaseActivity {

	private TextView title_1;
	private TextView title_2;
	private ArrayList<BaseFragment<FriendPrizeActivity>> arrayFragment;
	private ViewPager mPager;
	private ImageView image;
	/**
	 * Left offset of the cursor; it is set to 0, so the step between pages equals bmpW.
	 */
	private int offset;
	private int bmpW; // 动画图片宽度
	/**
	 * Page the cursor currently sits under; it starts at 0, matching the first page selected in
	 * InitViewPager.
	 */
	private int currIndex; // 当前页卡编号
	private String friendID;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.friend_prize_title_1:
			mPager.setCurrentItem(0);
			break;
		case R.id.friend_prize_title_2:
			mPager.setCurrentItem(1);
			break;

		}
	}

	@Override
	protected String setTitleBar() {
		return "好友奖品";
	}

	@Override
	protected void findViewById() {
		title_1 = (TextView) findViewById(R.id.friend_prize_title_1);
		title_2 = (TextView) findViewById(R.id.friend_prize_title_2);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_friend_prize);
		friendID = getIntent().getStringExtra("friendID");
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
		title_1.setOnClickListener(this);
		title_2.setOnClickListener(this);
		// InitImage must run first: the listener created in InitViewPager computes its step from
		// offset and bmpW when it is constructed, so a zero bmpW would leave the cursor unable to
		// move.
		InitImage();
		InitViewPager();
	}

	public void InitImage() {
		image = (ImageView) findViewById(R.id.friend_prize_cursor);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Each of the two titles gets half the screen; on a 1080 px wide screen the cursor becomes
		// 540 px wide.
		bmpW = screenW / 2;
		ViewGroup.LayoutParams params = image.getLayoutParams();
		params.width = bmpW;
		image.setLayoutParams(params);
		offset = 0;// 移动图片偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		image.setImageMatrix(matrix);// 设置动画初始位置
	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.friend_prize_content);
		// 创建页卡集合
		arrayFragment = new ArrayList<BaseFragment<FriendPrizeActivity>>();
		FriendPrizeFragment friendPrize = new FriendPrizeFragment(friendID);
		FriendFragPrizeFragment friendPrizeFrag = new FriendFragPrizeFragment(friendID);
		arrayFragment.add(friendPrize);
		arrayFragment.add(friendPrizeFrag);
		// The list order sets the page indices, which must match the 0 and 1 used for the titles
		// in onClick.
		mPager.setAdapter(new FriendPrizePagerAdapter(getSupportFragmentManager(), arrayFragment));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Computed once at construction; with offset 0 and a 540 px cursor this gives a 540 px
		 * step.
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
			// The animation runs from the old page's x to the new one, so currIndex has to be read
			// before it is updated; going from page 0 to 1 moves 0 to 540 px.
			Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(200);
			image.startAnimation(animation);
		}

	}

}
