/*
 * Binds the user's own PrizeData rows: thumbnail, name, days-left line, delete icon, marked name,
 * and a distance from the stored user location. The list starts empty. setArrayList appends to the
 * current list, for loading more pages, while changeArrayList replaces the list reference
 * outright. Row taps pass both the position and the item currently at that position to the
 * callback. Deletions pass only the position.
 */
package com.evvaro.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.SurpriseApplication;
import com.evvaro.data.PrizeData;
import com.evvaro.utils.MathUtils;
import com.evvaro.utils.TimeUtils;
import com.evvaro.utils.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.NumberFormat;
import java.util.ArrayList;

public class StoragePrizeMyAdapter extends MBaseAdapter<ArrayList<PrizeData>> {
	private Context context;
	/**
	 * Never null through setArrayList. After changeArrayList it is the caller's list, so later
	 * appends also change that list.
	 */
	private ArrayList<PrizeData> prizearraylist = new ArrayList<PrizeData>();
	private StoragePrizeAdapterCallBack callback;
	private SurpriseApplication app;
	
	public StoragePrizeMyAdapter(Context context,SurpriseApplication app,StoragePrizeAdapterCallBack callback) {
		super();
		this.context = context;
		this.callback = callback;
		this.app = app;
	}

	@Override
	public int getCount() {
		return prizearraylist == null ? 0 : prizearraylist.size();
	}
    @Override
	public Object getItem(int position) {
		return prizearraylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		StoragePrizeViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context.getApplicationContext())
					.inflate(R.layout.fragment_storageoptime_my_item, null);

			viewHolder = new StoragePrizeViewHolder();
			viewHolder.prize = (RelativeLayout) convertView.findViewById(R.id.storage_my_list);
			viewHolder.prizeImg = (ImageView) convertView.findViewById(R.id.storage_my_list_img);
			viewHolder.prizeName = (TextView) convertView.findViewById(R.id.storage_my_list_title);
			viewHolder.prizeTime = (TextView) convertView.findViewById(R.id.storage_my_list_time);
			viewHolder.delImg = (ImageView) convertView.findViewById(R.id.storage_my_list_del);
			viewHolder.friendName = (TextView) convertView.findViewById(R.id.storage_my_list_friendname);
			viewHolder.roadName = (TextView) convertView.findViewById(R.id.storage_my_list_road); //道路名
			viewHolder.distance = (TextView) convertView.findViewById(R.id.storage_my_list_meter); //离当前位置距离

			convertView.setTag(viewHolder);
		} else {
			
			viewHolder = (StoragePrizeViewHolder) convertView.getTag();
		}

		// The item is looked up when the tap happens, so after a list swap the callback gets
		// whatever item is now at this position.
		viewHolder.prize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.gotoPrizeDetail(position,prizearraylist.get(position));
			}
		});
		
		if(!"".equals(prizearraylist.get(position).getImgThumbImage()))
			ImageLoader.getInstance().displayImage(prizearraylist.get(position).getImgThumbImage(), viewHolder.prizeImg, app.options);
		else{
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.prizeImg);
			viewHolder.prizeImg.setImageDrawable(null);
		}
		
		viewHolder.prizeName.setText(prizearraylist.get(position).getsProductName());
		
		try{
			// "Today" comes from the item's own getDtToday instead of the device date. The result
			// is the timeout minus the days counted by getDays; e.g. timeout "7" with getDays
			// returning 7 gives 0, which shows "expires today".
			long spaceTime = Integer.parseInt(prizearraylist.get(position).getTimeOut()) - TimeUtils.getDays(prizearraylist.get(position).getDtToday(),prizearraylist.get(position).getDtGetDate().substring(0, 10));

			if(spaceTime > 0){
				viewHolder.prizeTime.setText(Html.fromHtml("<font color='#858585'>兑换倒计时："+"</font><font color='#f02387'>"+spaceTime+"天</font>"));
			}else if(spaceTime == 0){
				viewHolder.prizeTime.setText(Html.fromHtml("<font color='#f02387'>今天过期</font>"));
			}else{
				viewHolder.prizeTime.setText("已经过期：过期"+(0-spaceTime)+"天");
			}
		}catch(NumberFormatException e){
			viewHolder.prizeTime.setText("至："+prizearraylist.get(position).getDtEndDate().substring(0, 10));
		}
		
	
		if(!prizearraylist.get(position).isDel()){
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
		
		// Trims only to test for emptiness; the name shown keeps its original spacing.
		if(!prizearraylist.get(position).getsMarkedName().trim().equals("")){
			viewHolder.friendName.setVisibility(View.VISIBLE);
			viewHolder.friendName.setText(prizearraylist.get(position).getsMarkedName());
		}else{
			viewHolder.friendName.setVisibility(View.GONE);
		}
		

		/**判断是否有经纬度信息**/
		final PrizeData prizeData = prizearraylist.get(position);
		// Distance is filled only when both prize coordinates and the stored user location are
		// non-empty (the user has no location until a fix came). They must parse as doubles,
		// because Double.valueOf throws NumberFormatException and nothing here catches it.
		if(!TextUtils.isEmpty(prizeData.getsLocationX()) && !TextUtils.isEmpty(prizeData.getsLocationY()) && !TextUtils.isEmpty(UserInfo.getLocationX(app.getApplicationContext()))){ 
			
			double prizeX = Double.valueOf(prizeData.getsLocationX());
			double prizeY = Double.valueOf(prizeData.getsLocationY());
			
			
			double myX = Double.valueOf(UserInfo.getLocationX(app.getApplicationContext()));
			double myY = Double.valueOf(UserInfo.getLocationY(app.getApplicationContext()));
			
			double distance = MathUtils.GetShortDistance(prizeX , prizeY, myX, myY); //计算奖券与当前位置间直线距离
			// Default-locale formatting with at most two fraction digits, e.g. 732.456 gives
			// "732.46" and 1234.567 / 1000 gives "1.23". Grouping separators follow the locale.
			NumberFormat numberFormat= NumberFormat.getNumberInstance() ;
             numberFormat.setMaximumFractionDigits(2); 
             String s= numberFormat.format( distance);
             
			
			// The distance is treated as metres. Under 500 gives the fixed text "<500m", 500 up to
			// 1000 gives metres, and anything larger gives kilometres.
			if(distance < 500){
				viewHolder.distance.setText("<500m");
			}else if(distance >= 500 && distance < 1000){
				viewHolder.distance.setText(s+"m");
			}else{
				s = numberFormat.format( distance/1000);
				viewHolder.distance.setText(s+"km");
			}
		}else{
			// Cleared so that a recycled row does not keep the previous item's distance.
			viewHolder.distance.setText("");
		}


		return convertView;
	}

	@Override
	public void setArrayList(ArrayList<PrizeData> arraylist) {
		// Appends rather than replaces; use changeArrayList to swap the whole list.
		if(arraylist != null){
			prizearraylist.addAll(arraylist);
			notifyDataSetChanged();
		}
	}
	
	public void changeArrayList(ArrayList<PrizeData> arraylist){
		if(arraylist != null){
			prizearraylist = arraylist;
			notifyDataSetChanged();
		}
	}

	/**
	 * All positions are disabled; taps are handled by the row and delete-icon listeners set in
	 * getView.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	/**
	 * Sets the same delete flag on every item, then redraws so each row's delete icon follows it.
	 */
	public void changeStaus(boolean isdel){
		for( int i = 0; i < prizearraylist.size(); i++){
			prizearraylist.get(i).setDel(isdel);
		}
		notifyDataSetChanged();
	}

	public static class StoragePrizeViewHolder {
		public RelativeLayout prize;
		public ImageView prizeImg , delImg;
		public TextView prizeName,prizeTime,friendName,roadName,distance; //道路名、离当前位置距离
		
	}
	
	public interface StoragePrizeAdapterCallBack{
		public void delPrize(int index);
		/**
		 * Gets the item along with its index, so the receiver does not need to look it up again.
		 */
		public void gotoPrizeDetail(int index,PrizeData data);
	}
}
