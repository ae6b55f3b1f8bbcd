/*
 * Binds a list of PrizeData to reusable rows showing a thumbnail, product name, a days-left or
 * expiry line, an optional delete icon and an optional marked name. The list arrives through
 * setArrayList, which keeps the caller's list reference and redraws; a null argument is ignored.
 * changeStaus writes one delete flag into every item, and getView reads that flag to show or hide
 * each row's delete icon. Row taps and delete-icon taps go to the callback as the row's position,
 * because isEnabled turns off the ListView's own item clicks.
 */
package com.evvaro.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.SurpriseApplication;
import com.evvaro.data.PrizeData;
import com.evvaro.utils.TimeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class StoragePrizeFriendAdapter extends MBaseAdapter<ArrayList<PrizeData>> {
	private Context context;
	/**
	 * Null until setArrayList is first called; getCount reports 0 in that state.
	 */
	private ArrayList<PrizeData> arraylist;
	private StoragePrizeAdapterCallBack callback;
	private SurpriseApplication app;
	
	public StoragePrizeFriendAdapter(Context context,SurpriseApplication app,StoragePrizeAdapterCallBack callback) {
		super();
		this.context = context;
		this.callback = callback;
		this.app = app;
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		StoragePrizeViewHolder viewHolder = null;

		// Holder pattern: a row is inflated and its views looked up once, then cached in the tag.
		// A recycled row still shows the previous item's state, so every view below is reset on
		// each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context.getApplicationContext())
					.inflate(R.layout.fragment_storage_friend_item, null);

			viewHolder = new StoragePrizeViewHolder();
			viewHolder.prize = (RelativeLayout) convertView.findViewById(R.id.storage_my_list);
			viewHolder.prizeImg = (ImageView) convertView.findViewById(R.id.storage_my_list_img);
			viewHolder.prizeName = (TextView) convertView.findViewById(R.id.storage_my_list_title);
			viewHolder.prizeTime = (TextView) convertView.findViewById(R.id.storage_my_list_time);
			viewHolder.delImg = (ImageView) convertView.findViewById(R.id.storage_my_list_del);
			viewHolder.friendName = (TextView) convertView.findViewById(R.id.storage_my_list_friendname);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (StoragePrizeViewHolder) convertView.getTag();
		}

		// Re-attached on every bind because a recycled row's old listener captured the previous
		// position.
		viewHolder.prize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.gotoPrizeDetail(position);
			}
		});
		
		// With no thumbnail URL, any pending load is cancelled first so an image from the row's
		// previous item cannot arrive later, then the image is cleared.
		if(!"".equals(arraylist.get(position).getImgThumbImage()))
			ImageLoader.getInstance().displayImage(arraylist.get(position).getImgThumbImage(), viewHolder.prizeImg, app.options);
		else{
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.prizeImg);
			viewHolder.prizeImg.setImageDrawable(null);
		}
		
		viewHolder.prizeName.setText(arraylist.get(position).getsProductName());
		
		try{
			// Days left are the parsed timeout minus TimeUtils.getDays of today's short date and
			// the date part (first 10 characters) of the get date. For example, timeout "30" with
			// getDays returning 12 gives 18.
			long spaceTime = Integer.parseInt(arraylist.get(position).getTimeOut()) - TimeUtils.getDays(TimeUtils.getStringDateShort(),arraylist.get(position).getDtGetDate().substring(0, 10));

			// Positive shows a countdown, zero shows "expires today", and negative shows how long
			// it has been expired, e.g. -3 shows 3 days.
			if(spaceTime > 0){
				viewHolder.prizeTime.setText(Html.fromHtml("<font color='#858585'>兑换倒计时：</font><font color='#f02387'>"+spaceTime+"天</font>"));
			}else if(spaceTime == 0){
				viewHolder.prizeTime.setText(Html.fromHtml("<font color='#f02387'>今天过期</font>"));
			}else{
				viewHolder.prizeTime.setText("已经过期：过期"+(0-spaceTime)+"天");
			}
		}catch(NumberFormatException e){
			viewHolder.prizeTime.setText("至："+arraylist.get(position).getDtEndDate().substring(0, 10));
		}
		
		if(!arraylist.get(position).isDel()){
			viewHolder.delImg.setVisibility(View.GONE);
		}else{
			viewHolder.delImg.setVisibility(View.VISIBLE);
		}
	
		
		viewHolder.delImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				callback.delPrize(position);
			}
		});
		
		// The name is trimmed only for the emptiness test, so whitespace-only names hide the view,
		// while the text shown keeps its original spacing.
		if(!(arraylist.get(position).getsMarkedName().trim()).equals("")){
			viewHolder.friendName.setVisibility(View.VISIBLE);
			viewHolder.friendName.setText(arraylist.get(position).getsMarkedName());
		}else{
			viewHolder.friendName.setVisibility(View.GONE);
		}
		

		return convertView;
	}

	@Override
	public void setArrayList(ArrayList<PrizeData> arraylist) {
		if(arraylist != null){
			this.arraylist = arraylist;
			notifyDataSetChanged();
		}
	}

	/**
	 * Every position is disabled, so taps are handled only by the listeners set in getView.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	/**
	 * Sets the same delete flag on every item, then redraws so each row's delete icon follows it.
	 */
	public void changeStaus(boolean isdel){
		for( int i = 0; i < arraylist.size(); i++){
			arraylist.get(i).setDel(isdel);
		}
		notifyDataSetChanged();
	}

	public static class StoragePrizeViewHolder {
		public RelativeLayout prize;
		public ImageView prizeImg , delImg;
		public TextView prizeName,prizeTime,friendName;

	}
	
	/**
	 * Indices are adapter positions captured when the row was bound.
	 */
	public interface StoragePrizeAdapterCallBack{
		public void delPrize(int index);
		public void gotoPrizeDetail(int index);
	}
}
