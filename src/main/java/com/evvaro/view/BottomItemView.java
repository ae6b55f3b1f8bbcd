/*
 * Bottom-bar item that inflates an icon, a label and a count badge into itself, and lets its owner
 * style it by item ID (7001 to 7006). setImageAndText shows the plain icon and label in the
 * unchecked color, setChecked swaps in the selected icon and the checked color, and setNum drives
 * the badge. The badge's text size is captured once at inflation so it can be restored after the
 * new-message dot shrinks it. Touches to the children are intercepted, so the whole item acts as
 * one tap target.
 */
package com.evvaro.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbelio.main.R;

/**
 * Item of the home page bottom bar: icon, label and a badge for new messages.
 */
public class BottomItemView extends RelativeLayout {
	private ImageView imageView;
	private TextView textView;
	private TextView textView_num;
	private float numTextSize;
	private int CHECKED_COLOR;
    private int UNCHECKED_COLOR;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true keeps every touch from reaching the icon, label or badge, so taps go to
		// the item itself and reach the click listener set on it.
		return true;
	}

	/**
	 * Passing this to setNum shows a bare dot with no number instead of a count.
	 */
	public static final int POINT_NEW_MESSAGE = -1;
	private Context context;

	public BottomItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public BottomItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public BottomItemView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private static final int DEFAULT_IMAGE_WIDTH = 64;
	private static final int DEFAULT_IMAGE_HEIGHT = 64;

	private void initView() {
		// Both colors are read once here; setImageAndText and setText use UNCHECKED_COLOR, and
		// setChecked uses CHECKED_COLOR.
		CHECKED_COLOR = getResources().getColor(R.color.hp_bottom_item_text_checked);
        UNCHECKED_COLOR = getResources().getColor(R.color.hp_bottom_item_text_unchecked);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is attached to this view, so its views become children and the findViewById
		// calls below can find them.
		inflater.inflate(R.layout.view_homepage_bottomitem, this, true);
		imageView = (ImageView) findViewById(R.id.view_hp_item_img);
		textView_num = (TextView) findViewById(R.id.view_hp_item_numtext);
		// This is kept in pixels, as getTextSize returns, so setNumSize can restore it with
		// COMPLEX_UNIT_PX after dot mode has set the size to 0.
		numTextSize = textView_num.getTextSize();
		textView = (TextView) findViewById(R.id.view_hp_item_text);
	}
	
	/**
	 * Puts the item back in its unselected state: unchecked text color, the plain icon and the
	 * label for the given ID.
	 */
	public void setImageAndText(int itemID) {
	    textView.setTextColor(UNCHECKED_COLOR);
		int checkDrawableId = -1;
        switch (itemID) {
        case 7001:
            checkDrawableId = R.drawable.hp_bottom_message;
            textView.setText(R.string.hp_bottom_item_text_message);
            break;
        case 7002:
            checkDrawableId = R.drawable.hp_bottom_storage;
            textView.setText(R.string.hp_bottom_item_text_storage);
            break;
        case 7003:
            checkDrawableId = R.drawable.hp_bottom_shake;
            // The shake item (7003) hides its label instead of setting text, and nothing in this
            // class shows it again.
            textView.setVisibility(View.GONE);
            break;
        case 7004:
            checkDrawableId = R.drawable.hp_bottom_friend;
            textView.setText(R.string.hp_bottom_item_text_friend);
            break;
        case 7005:
            checkDrawableId = R.drawable.hp_bottom_userinfo;
            textView.setText(R.string.hp_bottom_item_text_userinfo);
            break;
        case 7006:
            checkDrawableId = R.drawable.hp_bottom_citywide_nomarl;
            textView.setText(R.string.hp_bottom_item_text_citywide);
            break;
        }
        
        if (imageView != null) {
            imageView.setImageResource(checkDrawableId);
            setImageSize(imageView, DEFAULT_IMAGE_WIDTH, DEFAULT_IMAGE_HEIGHT);
        }
	}

	public void setImage(int id) {
		if (imageView != null) {
			imageView.setImageResource(id);
			setImageSize(imageView, DEFAULT_IMAGE_WIDTH, DEFAULT_IMAGE_HEIGHT);
		}
	}
	
	public void setText(String text) {
        if (textView != null) {
            textView.setText(text);
            textView.setTextColor(UNCHECKED_COLOR);
        }
    }
	
	@SuppressLint("NewApi")
	public void setNum(int num) {
        // Badge cases: 0 hides it, POINT_NEW_MESSAGE shows a dot, 1 to 99 show the number, and 100
        // or more show "99+" (for example 150 gives "99+"). Other negative values hide it.
        if (num == 0) {
            textView_num.setVisibility(View.GONE);
        }else  if(num==POINT_NEW_MESSAGE) {
            textView_num.setVisibility(View.VISIBLE);
            // Halving the minimum width and height and setting the text size to 0 turns the badge
            // into a dot with no visible text.
            ViewGroup.LayoutParams params = textView_num.getLayoutParams();
            params.width = textView_num.getMinWidth() / 2;
            params.height = textView_num.getMinHeight() / 2;
            textView_num.setTextSize(0);
        } else if(num>0&&num<100){
            // The badge is first restored from dot size; without this, a count shown after a dot
            // would stay shrunk with invisible text.
            setNumSize();
            textView_num.setVisibility(View.VISIBLE);
            textView_num.setText(num+"");
        }
        else if(num>=100){
            setNumSize();
            textView_num.setVisibility(View.VISIBLE);
            textView_num.setText("99+");
        }
        else {
            textView_num.setVisibility(View.GONE);
        }
	}
	
	// 数字角标恢复原大小(新消息圆点把它缩小了)
	private void setNumSize() {
		ViewGroup.LayoutParams params = textView_num.getLayoutParams();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// setLayoutParams is called so that the WRAP_CONTENT sizes take effect in a new layout
		// pass.
		textView_num.setLayoutParams(params);
		textView_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, numTextSize);
	}
	
	private void setImageSize(ImageView mImageView, int w, int h) {
	}
	
	/**
	 * Marks only this item as selected. It does not clear other items; BottomView calls
	 * resetBtnChecked for that first.
	 */
	public void setChecked(int itemID) {
	    if (textView != null) {
	        textView.setTextColor(CHECKED_COLOR);
        }
	       int checkDrawableId = -1;
	        switch (itemID) {
	        case 7001:
	            checkDrawableId = R.drawable.hp_bottom_message_on;
	            break;
	        case 7002:
	            checkDrawableId = R.drawable.hp_bottom_storage_on;
	            break;
	        case 7003:
	            checkDrawableId = R.drawable.hp_bottom_shake_on;
	            break;
	        case 7004:
	            checkDrawableId = R.drawable.hp_bottom_friend_on;
	            break;
	        case 7005:
	            checkDrawableId = R.drawable.hp_bottom_userinfo_on;
	            break;
	        case 7006:
	            checkDrawableId = R.drawable.hp_bottom_citywide_on;
	            break;
	        }
	        
	        if (imageView != null) {
	            imageView.setImageResource(checkDrawableId);
	        }
    }
}
