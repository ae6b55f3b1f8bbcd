/*
 * Bottom navigation bar that holds message, storage, friend, userinfo and citywide items plus a
 * shake image, each mapped to an item ID from 7001 to 7006. onFinishInflate looks up the children
 * and sets their widths. initBottom must then be called to give each item its default look,
 * register this class as the click listener on all of them, and mark shake as selected. A tap is
 * turned into an item ID and passed to the BottomCallback. setClickItem and clickItem clear every
 * selection before checking one item, and setItemNewMsg routes badge counts to the items that have
 * badges.
 */
package com.evvaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evbelio.main.R;

import java.util.ArrayList;

public class BottomView extends RelativeLayout implements View.OnClickListener {
	private BottomItemView mMessage;
	private BottomItemView mStorage;
	private ImageView mShake;
	private BottomItemView mFriend;
	private BottomItemView mUserinfo;
	private BottomItemView mCitywide;
	/**
	 * Holds every clickable child so that setBtnListener can attach this listener in one loop.
	 */
	private ArrayList<View> viewList = new ArrayList<View>();
	private BottomCallback mBottomCallback;

	public BottomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BottomView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		mMessage = (BottomItemView) findViewById(R.id.view_hp_buttom_message);
		// The message item is hidden from the start and gets no share of the width below.
		mMessage.setVisibility(View.GONE);
		mStorage = (BottomItemView) findViewById(R.id.view_hp_buttom_storage);
		mShake = (ImageView) findViewById(R.id.view_hp_buttom_shake);
		mFriend = (BottomItemView) findViewById(R.id.view_hp_buttom_friend);
		mUserinfo = (BottomItemView) findViewById(R.id.view_hp_buttom_userinfo);
		mCitywide = (BottomItemView) findViewById(R.id.view_hp_buttom_citywide);
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams params = null;
		// each visible item takes a fifth of the screen width
		params = mCitywide.getLayoutParams();
		// On a display 1080 pixels wide, each item gets 216 pixels; integer division drops any
		// remainder.
		params.width = width / 5;
		params = mStorage.getLayoutParams();
		params.width = width / 5;
		params = mFriend.getLayoutParams();
		params.width = width / 5;
		params = mUserinfo.getLayoutParams();
		params.width = width / 5;

	}

	/**
	 * A non-null mainShake replaces the shake image found in this layout, so clicks and selection
	 * state then go to that view instead.
	 */
	public void initBottom(ImageView mainShake) {
		if(mainShake!=null){
			mShake = mainShake;
			mShake.setImageResource(R.drawable.hp_bottom_shake);
		}
		if (mMessage != null) {
			mMessage.setImageAndText(7001);
		}
		if (mStorage != null) {
			mStorage.setImageAndText(7002);
		}
		if (mFriend != null) {
			mFriend.setImageAndText(7004);
		}
		if (mUserinfo != null) {
			mUserinfo.setImageAndText(7005);
		}
		if (mCitywide != null) {
			mCitywide.setImageAndText(7006);
		}
		viewList.add(mMessage);
		viewList.add(mStorage);
		viewList.add(mShake);
		viewList.add(mFriend);
		viewList.add(mUserinfo);
		viewList.add(mCitywide);
		setBtnListener();
		
		// Shake (7003) is the item selected at start.
		defaultBtnChecked(7003);
	}
	
	public void setBottomCallback(BottomCallback bottomCallback) {
        mBottomCallback = bottomCallback;
    }

	private void setBtnListener() {
		int num = viewList.size();
		for (int i = 0; i < num; i++) {
			viewList.get(i).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int itemId=-1;
		// Both main_bottom_shake and view_hp_buttom_shake map to 7003, which covers either shake
		// view. Any other ID sends -1 to the callback.
		switch (v.getId()) {
		case R.id.view_hp_buttom_message:
			itemId = 7001;
			break;
		case R.id.view_hp_buttom_storage:
			itemId = 7002;
			break;
		case R.id.main_bottom_shake:
			itemId = 7003;
			break;
		case R.id.view_hp_buttom_friend:
			itemId = 7004;
			break;
		case R.id.view_hp_buttom_userinfo:
			itemId = 7005;
			break;
		case R.id.view_hp_buttom_shake:
			itemId = 7003;
			break;
        case R.id.view_hp_buttom_citywide:
            itemId = 7006;
            break;
		}
		if(mBottomCallback!=null){
		    mBottomCallback.onBottomViewClick(itemId);
		}
	}

	/**
	 * Clears all items and then checks one, without notifying the callback; that is the difference
	 * from clickItem.
	 */
	public  void setClickItem(int itemID) {
		resetBtnChecked();
		switch (itemID) {
		case 7001:
			mMessage.setChecked(7001);
			break;
		case 7002:
			mStorage.setChecked(7002);
			break;
		case 7003:
			mShake.setImageResource(R.drawable.hp_bottom_shake_on);
			break;
		case 7004:
			mFriend.setChecked(7004);
			break;
		case 7005:
			mUserinfo.setChecked(7005);
			break;
        case 7006:
            mCitywide.setChecked(7006);
            break;
		}
	}

	/**
	 * Makes the same selection as setClickItem, then reports itemID to the callback as if the item
	 * had been tapped.
	 */
	public  void clickItem(int itemID) {
		resetBtnChecked();
		switch (itemID) {
		case 7001:
			mMessage.setChecked(7001);
			break;
		case 7002:
			mStorage.setChecked(7002);

			break;
		case 7003:
			mShake.setImageResource(R.drawable.hp_bottom_shake_on);

			break;
		case 7004:
			mFriend.setChecked(7004);

			break;
		case 7005:
			mUserinfo.setChecked(7005);
			break;
        case 7006:
            mCitywide.setChecked(7006);
            break;
		}
		if(mBottomCallback!=null){
		    mBottomCallback.onBottomViewClick(itemID);
		}
	}

	/**
	 * Checks one item without clearing the others first. Any unknown ID falls back to selecting
	 * shake.
	 */
	public  void defaultBtnChecked(int itemID) {
		switch (itemID) {
		case 7001:
			mMessage.setChecked(7001);
			break;
		case 7002:
			mStorage.setChecked(7002);

			break;
		case 7003:
			mShake.setImageResource(R.drawable.hp_bottom_shake_on);

			break;
		case 7004:
			mFriend.setChecked(7004);

			break;
		case 7005:
			mUserinfo.setChecked(7005);
			break;
        case 7006:
            mCitywide.setChecked(7006);
            break;
            default:
                mShake.setImageResource(R.drawable.hp_bottom_shake_on);

                break;
		}
	}

	/**
	 * Returns every item to its unselected icon and label; shake gets its plain drawable.
	 */
	public  void resetBtnChecked() {
		if (mShake != null) {
			mShake.setImageResource(R.drawable.hp_bottom_shake);
		}
		if (mMessage != null) {
			mMessage.setImageAndText(7001);
		}
		if (mStorage != null) {
			mStorage.setImageAndText(7002);
		}
		if (mFriend != null) {
			mFriend.setImageAndText(7004);
		}
		if (mUserinfo != null) {
			mUserinfo.setImageAndText(7005);
		}
		if (mCitywide != null) {
            mCitywide.setImageAndText(7006);
        }
	}
	
	/**
	 * Only 7001, 7002 and 7004 have badges, and other IDs are ignored. num follows the
	 * BottomItemView.setNum rules, for example -1 for a dot.
	 */
	public  void setItemNewMsg(int itemID,int num) {
		switch (itemID) {
		case 7001:
			mMessage.setNum(num);
			break;
		case 7002:
			mStorage.setNum(num);
			break;
		case 7004:
			mFriend.setNum(num);
			break;
		}
	}
	
	/**
	 * Receives the item ID of each tap, or of each clickItem call.
	 */
	public interface BottomCallback{
	    public void onBottomViewClick(int itemID);
	}
}
