/*
 * Binds PrizeData rows showing a thumbnail, name, validity line, optional delete icon and marked
 * name. It adds a compose mode in which every row shows a selection box. The mode flag is
 * adapter-wide, while each item keeps its own selected flag through
 * isComposeState/setComposeState. setCompose clears every item's selection before switching the
 * mode, changeStaus sets every item's delete flag, and both redraw. Only the delete icon has a
 * listener here; it reports the row's position to the callback.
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

public class StoragePrizeFriendFragAdapter extends MBaseAdapter<ArrayList<PrizeData>> {
	private Context context;
	private ArrayList<PrizeData> arraylist;
	private StoragePrizeAdapterCallBack callback;
	private SurpriseApplication app;
	/**
	 * Adapter-wide compose mode. The per-row choice box is visible only while this is true.
	 */
	private boolean composeState = false;
	
	public StoragePrizeFriendFragAdapter(Context context,SurpriseApplication app,StoragePrizeAdapterCallBack callback) {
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

		// Recycled rows keep their old visibility and images, so every view, including the choice
		// box, is set on each bind.
		StoragePrizeViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context.getApplicationContext())
					.inflate(R.layout.fragment_storage_frag_item, null);

			viewHolder = new StoragePrizeViewHolder();
			viewHolder.prize = (RelativeLayout) convertView.findViewById(R.id.storage_frag_list);
			viewHolder.prizeImg = (ImageView) convertView.findViewById(R.id.storage_frag_list_img);
			viewHolder.prizeName = (TextView) convertView.findViewById(R.id.storage_frag_list_title);
			viewHolder.prizeTime = (TextView) convertView.findViewById(R.id.storage_frag_list_time);
			viewHolder.delImg = (ImageView) convertView.findViewById(R.id.storage_frag_list_del);
			viewHolder.friendName = (TextView) convertView.findViewById(R.id.storage_frag_list_friendname);
			viewHolder.choice = (ImageView) convertView.findViewById(R.id.storage_frag_list_choice); //选择合成框
			
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (StoragePrizeViewHolder) convertView.getTag();
		}
		
		if(!"".equals(arraylist.get(position).getImgThumbImage()))
			ImageLoader.getInstance().displayImage(arraylist.get(position).getImgThumbImage(), viewHolder.prizeImg, app.options);
		else{
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.prizeImg);
			viewHolder.prizeImg.setImageDrawable(null);
		}
		
		viewHolder.prizeName.setText(arraylist.get(position).getsProductName());
		
		// Days between the end date (first 10 characters) and today's short date, as computed by
		// TimeUtils.getDays. Positive shows "valid until" with that date, zero shows "expires
		// today", and negative shows the expired days, e.g. -2 shows 2.
		long spaceTime = TimeUtils.getDays(arraylist.get(position).getDtEndDate().substring(0, 10),TimeUtils.getStringDateShort());

		String strSpaceTime = arraylist.get(position).getDtEndDate().substring(0, 10);
		if(spaceTime > 0){
			viewHolder.prizeTime.setText(Html.fromHtml("<font color='#858585'>有效期至："+"</font><font color='#f02387'>"+strSpaceTime+"</font>"));
		}else if(spaceTime == 0){
			viewHolder.prizeTime.setText(Html.fromHtml("<font color='#f02387'>今天过期</font>"));
		}else{
			viewHolder.prizeTime.setText("已经过期：过期"+(0-spaceTime)+"天");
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
		
		// Unlike the other adapters, no trim is applied, so a whitespace-only name is still shown.
		if(!(arraylist.get(position).getsMarkedName()).equals("")){
			viewHolder.friendName.setVisibility(View.VISIBLE);
			viewHolder.friendName.setText(arraylist.get(position).getsMarkedName());
		}else{
			viewHolder.friendName.setVisibility(View.GONE);
		}
		
		/**合成模式下显示选择框 **/
		if(composeState){
			viewHolder.choice.setVisibility(View.VISIBLE);
			if(arraylist.get(position).isComposeState()){
				viewHolder.choice.setImageResource(R.drawable.storage_frag_compose_ok_on);
			}else{
				viewHolder.choice.setImageResource(R.drawable.storage_frag_compose_ok);
			}
		}else{
			viewHolder.choice.setVisibility(View.GONE);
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
	
	public void changeStaus(boolean isdel){
		// Treats a list that was never set as empty, so calling this before setArrayList only
		// redraws.
		int count = arraylist == null ? 0 : arraylist.size();
		for( int i = 0; i < count; i++){
			arraylist.get(i).setDel(isdel);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 设置适配器为合成模式或退出合成模式   true:合成
	 * @param state
	 */
	public void setCompose(boolean state){
		
		// Selections are cleared both when entering and when leaving compose mode, so each session
		// starts with nothing selected. The mode is switched only after that.
		int count = arraylist == null ? 0 : arraylist.size();
		for( int i = 0; i < count; i++){
			arraylist.get(i).setComposeState(false);
		}
		composeState = state;
		notifyDataSetChanged();
	}
	
	/**
	 * 获得合成模式标示
	 */
	public boolean getComposeState(){
		// Lets callers tell whether a tap should toggle a selection or act normally.
		return composeState;
	}

	public static class StoragePrizeViewHolder {
		public RelativeLayout prize;
		public ImageView prizeImg , delImg, choice;
		public TextView prizeName,prizeTime,friendName;
		
	}
	
	/**
	 * Reports only deletions. Selection toggling happens outside this adapter, through the items'
	 * compose flags.
	 */
	public interface StoragePrizeAdapterCallBack{
		public void delPrize(int index);
	}
}
