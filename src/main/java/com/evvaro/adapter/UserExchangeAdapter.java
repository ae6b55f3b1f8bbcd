/*
 * Lists redeemed items. Each row shows the item thumbnail, name, consumption code and redemption
 * time on alternating backgrounds. Data arrives through setArrayList, which swaps in the new list
 * and refreshes; until then the count is zero.
 */
package com.evvaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.SurpriseApplication;
import com.evvaro.data.ExchangeData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 已兑换物品列表
 */
public class UserExchangeAdapter extends MBaseAdapter<ArrayList<ExchangeData>> {
	private ArrayList<ExchangeData> arraylist;
	private Context context;

	public UserExchangeAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// Null until the first setArrayList, so the adapter can be attached before data loads.
		return arraylist == null ? 0 : arraylist.size();
	}

	@Override
	public Object getItem(int position) {
		return arraylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExchangeViewHolder holder;
		if (convertView == null) {
			holder = new ExchangeViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_user_exchange_list, parent, false);
			holder.exchangeImg = (ImageView) convertView.findViewById(R.id.menu_exchange_img);
			holder.exchangeContent = (TextView) convertView.findViewById(R.id.menu_exchange_text_content);
			holder.exchangeNumber = (TextView) convertView.findViewById(R.id.menu_exchange_text_number);
			holder.exchangeTime = (TextView) convertView.findViewById(R.id.menu_exchange_text_time);
			convertView.setTag(holder);
		} else {
			holder = (ExchangeViewHolder) convertView.getTag();
		}
		// The background below is chosen by position on every bind, so recycled rows never keep
		// the wrong shade: row 0 takes the first background, row 1 the second.
		ExchangeData data = arraylist.get(position);
		// 单双行背景交替
		convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.exchanged_article_cell_background_01
				: R.drawable.exchanged_article_cell_background_02);
		// Uses the application's default option set, so placeholders match other item images.
		ImageLoader.getInstance().displayImage(data.getImgThumbImage(), holder.exchangeImg,
				((SurpriseApplication) context.getApplicationContext()).options);
		holder.exchangeContent.setText(data.getsProductName());
		holder.exchangeNumber.setText("消费码：" + data.getsVerificationCode());
		holder.exchangeTime.setText("兑换时间：" + data.getDtOperateDate());
		return convertView;
	}

	@Override
	public void setArrayList(ArrayList<ExchangeData> arraylist) {
		// A null list is ignored and the previous rows stay; the given list object is held as is.
		if (arraylist != null) {
			this.arraylist = arraylist;
			notifyDataSetChanged();
		}
	}

	/**
	 * Holds the four row views so a recycled row skips findViewById.
	 */
	public static class ExchangeViewHolder {
		ImageView exchangeImg;
		TextView exchangeContent;
		TextView exchangeNumber;
		TextView exchangeTime;
	}
}
