/*
 * Feeds a list of nearby prizes posted by users, binding avatar, user name, relative time, product
 * image, coin amount, distance and product name for each row. getView reuses CityWideViewHolder
 * through the view tag and reattaches three click listeners on every bind. Each listener reports
 * to the single Callback with the row view, the clicked view and that row's prize. setArrayList
 * appends a page to the current list, changeArrayList swaps the list out, and both trigger a
 * redraw. The static currentTimeTag holds the server time from the last bound row that carried
 * one.
 */
package com.evvaro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.SurpriseApplication;
import com.evvaro.data.CityWidePrize;
import com.evvaro.utils.MathUtils;
import com.evvaro.utils.TimeUtils;
import com.evvaro.utils.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.NumberFormat;
import java.util.ArrayList;

public class CityWidePrizeAdapter extends MBaseAdapter<ArrayList<CityWidePrize>> {
	private ArrayList<CityWidePrize> list;
	private Context context;
	private  SurpriseApplication app;
	/**
	 * Static, so every instance shares it, and it is overwritten by whichever row last bound with
	 * a non-empty time.
	 */
	public static String currentTimeTag;
	private Callback mCallback;
	/**
	 * The list is kept by reference, so setArrayList later adds into the caller's own list object.
	 */
	public CityWidePrizeAdapter(ArrayList<CityWidePrize> list, Context context, SurpriseApplication app,
			Callback callback) {
		this.list = list;
		this.context = context;
		this.app = app;
		this.mCallback = callback;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertview,
			ViewGroup parent) {
		CityWideViewHolder citywideholder = null;
		if (convertview == null) {
			convertview = LayoutInflater.from(context).inflate(
					R.layout.fragment_citywideprizelist_item, parent, false);
			citywideholder = new CityWideViewHolder(convertview);
			convertview.setTag(citywideholder);
		} else {
			citywideholder = (CityWideViewHolder) convertview.getTag();
		}
		
		final CityWidePrize prize = list.get(position);
		//加载用户头像图片
		String url = list.get(position).getImgAvatar();
		if (!TextUtils.isEmpty(url)) {
			// Wrapping the avatar view in an ImageViewAware lets the loader target this view;
			// AnimateFirstDisplayListener fades the bitmap in when it arrives.
			ImageAware imageAware = new ImageViewAware(citywideholder.citywidelist_item_award, false);
			ImageLoader.getInstance().displayImage(url, imageAware,
					app.imgoptions, new AnimateFirstDisplayListener());
		} else
		{
			// Rows without an avatar get the default head image, so a recycled row does not keep
			// another user's picture.
			citywideholder.citywidelist_item_award.setImageResource(R.drawable.frag_user_headdefault);
		}
		// Captured in a final variable so the anonymous listeners below can pass the row view to
		// the callback.
		final View finalConvertview = convertview;
		//点击用户头像
		citywideholder.citywidelist_item_award.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.clickCityWidePrize(finalConvertview, v, prize);
			}
		});
		
		//加载用户名
		if (!TextUtils.isEmpty(list.get(position).getSnickName())) {
			citywideholder.citywidelist_item_uname.setText(list
					.get(position).getSnickName());
		}
		//加载时间戳
		if (!TextUtils.isEmpty(list.get(position).getCurrentTime())) {
			// Records the server time for other code to read; it is not shown in the row.
			currentTimeTag = list.get(position).getCurrentTime();
		}
		if (!TextUtils.isEmpty(list.get(position).getDtOperateDate())) {
			// TimeUtils turns the operation date into the text shown in the time field.
			String agotime = TimeUtils.getStandardDate(list.get(position).getDtOperateDate());
			citywideholder.citywidelist_item_time.setText(agotime);
		}
		//加载商品图片
		if (!TextUtils.isEmpty(list.get(position).getImgOneImage())) {
			ImageLoader.getInstance().displayImage(
					list.get(position).getImgOneImage(),
					citywideholder.citywidelist_item_img, app.options);
		}
		//加载奖品金额
		if (!TextUtils.isEmpty(list.get(position).getIgold()))
		{
			// The amount gets the 金币 suffix, e.g. 50 becomes 50金币.
			citywideholder.citywidelist_item_prize.setText(list.get(position).getIgold()+"金币" );
		}
		
		//给距离赋值
		if (!TextUtils.isEmpty(list.get(position).getSlocation_X())
				&& !TextUtils.isEmpty(list.get(position).getSlocation_Y())) {
			// Stored coordinates are scaled by one million, so 116397128 becomes 116.397128 before
			// the distance to the user's saved location is computed.
			double prizeX = Double.valueOf(list.get(position).getSlocation_X())/ 1000000;
			double prizeY = Double.valueOf(list.get(position).getSlocation_Y())/ 1000000;
			double myX = Double.valueOf(UserInfo.getLocationX(context));
			double myY = Double.valueOf(UserInfo.getLocationY(context));
			double distance = MathUtils.GetShortDistance(prizeX, prizeY, myX,
					myY);
			// Formats to at most two decimals in the default locale.
			NumberFormat numberFormat = NumberFormat.getNumberInstance();
			numberFormat.setMaximumFractionDigits(2);
			String s = numberFormat.format(distance);
			// Below 500 a fixed label is shown. From 500 up to 1000 the value is shown in metres,
			// e.g. 750.456 gives 750.46m. From 1000 upward it is divided by 1000, e.g. 1234.5
			// gives 1.23km.
			if (distance < 500) {
				citywideholder.citywidelist_item_bussinstance.setText("<500m");
			} else if (distance >= 500 && distance < 1000) {

				citywideholder.citywidelist_item_bussinstance.setText(s + "m");
			} else {
				distance = distance / 1000;
				s = numberFormat.format(distance);
				citywideholder.citywidelist_item_bussinstance.setText(s + "km");
			}
		}
		
		//加载商家名称
		if (!TextUtils.isEmpty(list.get(position).getSproductName())) {
			citywideholder.citywidelist_item_bussname.setText(list
					.get(position).getSproductName());
		}
		//点击商品条目
		citywideholder.citywideitem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.clickCityWidePrize(finalConvertview, v, prize);
			}
		});
		
		//点击通过他人领取
		citywideholder.citywidelist_item_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.clickCityWidePrize(finalConvertview, v, prize);
			}
		}); 
		
		return convertview;
	}
	

	@Override
	public void setArrayList(ArrayList<CityWidePrize> arraylist) {
		if (arraylist != null) {
			// Appends rather than replaces, so each call adds another page of results;
			// changeArrayList starts over with a new list.
			this.list.addAll(arraylist);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Replaces the list reference and redraws; null is ignored.
	 */
	public void changeArrayList(ArrayList<CityWidePrize> arraylist) {
		if (arraylist != null) {
			this.list = arraylist;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 优化listview 找到每个控件
	 */
	class CityWideViewHolder {

		ImageView citywidelist_item_award;
		ImageView citywidelist_item_img;
		ImageView citywidelist_item_distance;
		TextView citywidelist_item_uname;
		TextView citywidelist_item_time;
		TextView citywidelist_item_bussname;
		TextView citywidelist_item_bussinstance;
		Button citywidelist_item_btn;
		TextView citywidelist_item_prize;
		View citywideitem;
		
		public CityWideViewHolder(View view) {
			citywidelist_item_award = (ImageView) view.findViewById(R.id.citywidelist_item_award);
			citywidelist_item_img = (ImageView) view.findViewById(R.id.citywidelist_item_img);
			citywidelist_item_distance = (ImageView) view.findViewById(R.id.citywidelist_item_distance);
			citywidelist_item_uname = (TextView) view.findViewById(R.id.citywidelist_item_uname);
			citywidelist_item_time = (TextView) view.findViewById(R.id.citywidelist_item_time);
			citywidelist_item_bussname = (TextView) view.findViewById(R.id.citywidelist_item_bussname);
			citywidelist_item_bussinstance = (TextView)view.findViewById(R.id.citywidelist_item_bussinstance);
			citywidelist_item_btn = (Button)view.findViewById(R.id.citywidelist_item_btn);
			citywidelist_item_prize = (TextView) view.findViewById(R.id.citywidelist_item_prize);
			citywideitem = view.findViewById(R.id.citywideitem_layout);
		}
	}
	
	/**
	 * Fades in every successfully loaded avatar over 500 ms; failed or cancelled loads fall
	 * through to the no-op defaults.
	 */
	private class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// 图片淡入效果
				FadeInBitmapDisplayer.animate(imageView, 500);
			}
		}
	}
	
	/**
	 * The implementer tells the three click targets apart by the view argument and gets the row
	 * view and prize as context.
	 */
	public interface Callback {
		public void clickCityWidePrize(View parentView, View view,
				CityWidePrize p);
	}
}
