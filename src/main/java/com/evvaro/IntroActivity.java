/*
 * Shows a swipeable guide of four full-screen images in a JazzyViewPager. Tapping the fourth image
 * opens LaunchActivity and closes the guide. initIntro builds the ImageViews once, stores them in
 * array_intro_image and then configures the pager. The inner adapter serves those same views by
 * position, adding them to and removing them from the pager's container instead of creating new
 * ones.
 */
package com.evvaro;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.evbelio.main.R;
import com.evvaro.utils.ImageUtils;
import com.evvaro.view.viewpagerani.JazzyViewPager;
import com.evvaro.view.viewpagerani.JazzyViewPager.TransitionEffect;

import java.util.ArrayList;

/**
 * 引导页面
 */
public class IntroActivity extends Activity {

	private JazzyViewPager vp_intro_image;

	/**
	 * Pages in display order; the adapter's count and positions come from this list, so every page
	 * must be added before the adapter is set.
	 */
	private ArrayList<ImageView> array_intro_image = new ArrayList<ImageView>();
	private ArrayList<ImageView> array_intro_image_num = new ArrayList<ImageView>();

	private LinearLayout intro_img_num;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_intro);
		
		initIntro();

	}

	/**
	 * 初始化intro界面
	 */
	@SuppressWarnings("deprecation")
	private void initIntro() {
		
		vp_intro_image = (JazzyViewPager) findViewById(R.id.intro_viewpager);
		intro_img_num = (LinearLayout) findViewById(R.id.intro_img_num);
		
		ActionBar.LayoutParams mParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);
		ActionBar.LayoutParams mParams_img_num = new ActionBar.LayoutParams(
				35, 35);
		ImageView iv_intro_img_item = new ImageView(this);
		iv_intro_img_item.setLayoutParams(mParams);
		iv_intro_img_item.setScaleType(ScaleType.FIT_XY);
		iv_intro_img_item.setImageBitmap(ImageUtils.readBitMap(this,
                R.raw.intro_1));
		array_intro_image.add(iv_intro_img_item);

		ImageView iv_intro_img_item1 = new ImageView(this);
		iv_intro_img_item1.setLayoutParams(mParams);
		iv_intro_img_item1.setScaleType(ScaleType.FIT_XY);
		iv_intro_img_item1.setImageBitmap(ImageUtils.readBitMap(this,
                R.raw.intro_2));
		array_intro_image.add(iv_intro_img_item1);

		ImageView iv_intro_img_item2 = new ImageView(this);
		iv_intro_img_item2.setLayoutParams(mParams);
		iv_intro_img_item2.setScaleType(ScaleType.FIT_XY);
		iv_intro_img_item2.setImageBitmap(ImageUtils
				.readBitMap(this, R.raw.intro_3));
		array_intro_image.add(iv_intro_img_item2);
		
		// Only the last page has a click listener, so tapping is how the guide ends; the earlier
		// pages just swipe.
		final ImageView iv_intro_img_item3 = new ImageView(this);
		iv_intro_img_item3.setLayoutParams(mParams);
		iv_intro_img_item3.setScaleType(ScaleType.FIT_XY);
		iv_intro_img_item3.setImageBitmap(ImageUtils
				.readBitMap(this, R.raw.intro_4));
		iv_intro_img_item3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// LaunchActivity has already stored firststart as false before opening this guide,
				// so this second launch takes its timed path to the home or festival screen
				// instead of showing the guide again.
				gotoMain();
				finish();
				
			}
		});
		array_intro_image.add(iv_intro_img_item3);
	
	
		
		vp_intro_image.setTransitionEffect(TransitionEffect.Tablet);
		vp_intro_image.setPageMargin(100);
		vp_intro_image.setFadeEnabled(true);
		vp_intro_image.setOutlineEnabled(false);
		vp_intro_image.setOutlineColor(Color.BLUE);
		// Set last, after all four views are in the list, so getCount returns 4 from the start.
		vp_intro_image.setAdapter(new IntroViewPagerAdapter());

	}
	
	private void gotoMain() {
		Intent intent = new Intent(this, LaunchActivity.class);
		startActivity(intent);
	}
	
	
	public class IntroViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return array_intro_image.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so a plain identity
			// comparison decides the match.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view from the container; it stays in the list and is added back
			// when the page returns.
			container.removeView(array_intro_image.get(position));

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The stored view is inserted at index 0 and registered with the pager under this
			// position, and the same view object is returned as the key.
			container.addView(array_intro_image.get(position), 0);
			vp_intro_image.setObjectForPosition(
					array_intro_image.get(position), position);
			return array_intro_image.get(position);
		}
	}

}
