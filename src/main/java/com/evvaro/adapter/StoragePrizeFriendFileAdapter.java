/*
 * Shows one row per PrizeFileData group, with an icon for the group's business trade and a label
 * made of the trade and its count. A trade that matches one of the fixed names gets a bundled
 * drawable; any other trade, or an empty one, loads the item's thumbnail URL instead. The list
 * starts empty, and setArrayList replaces it with the caller's list and ignores null. Image-loader
 * options come from the application object, which the constructor takes from the context.
 */
package com.evvaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.SurpriseApplication;
import com.evvaro.data.PrizeFileData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class StoragePrizeFriendFileAdapter extends MBaseAdapter<ArrayList<PrizeFileData>> {
	private Context activity;
	private ArrayList<PrizeFileData> arrayList ;

	private SurpriseApplication app;
	
	public StoragePrizeFriendFileAdapter(Context activity) {
		super();
		this.activity = activity;
		arrayList = new ArrayList<PrizeFileData>();
		// The application context must be a SurpriseApplication, or this cast throws
		// ClassCastException.
		app = (SurpriseApplication)activity.getApplicationContext();
	}

	@Override
	public int getCount() {
		return arrayList == null ? 0 : arrayList.size();
	}
    @Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FriendFileViewViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(activity.getApplicationContext())
					.inflate(R.layout.fragment_storage_friend_file, null);

			viewHolder = new FriendFileViewViewHolder();
			viewHolder.prizeFile = (RelativeLayout) convertView.findViewById(R.id.storage_friend_file);
			viewHolder.prizeImg = (ImageView) convertView.findViewById(R.id.storage_friend_file_img);
			viewHolder.prizeText = (TextView) convertView.findViewById(R.id.storage_friend_file_text);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FriendFileViewViewHolder) convertView.getTag();
		}
		
		// setFileImg returns true only when it set no bundled icon. Only in that case is the
		// remote thumbnail loaded, or the image cleared when the URL is empty.
		if (setFileImg(arrayList.get(position).getBusiTrade(),viewHolder.prizeImg)){
			if (!"".equals(arrayList.get(position).getImgThumbImage()))
				ImageLoader.getInstance().displayImage(arrayList.get(position).getImgThumbImage(), viewHolder.prizeImg, app.options);
			else{
				// Cancelling stops an earlier load started for this recycled view from overwriting
				// the cleared image.
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.prizeImg);
				viewHolder.prizeImg.setImageDrawable(null);
			}
		}
		
		// Label is trade plus count in parentheses; trade "X" with count 3 gives "X(3)". A null
		// trade prints as "null".
		viewHolder.prizeText.setText(arrayList.get(position).getBusiTrade()+"("+arrayList.get(position).getCount()+")");
		
		return convertView;
	}

	@Override
	public void setArrayList(ArrayList<PrizeFileData> arraylist) {
		if(arraylist != null){
			arrayList = arraylist;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 按行业设置图标，没有对应图标时返回true
	 */
	private boolean setFileImg(String busiTrade,ImageView view ){
		// Matching is exact and uses the untrimmed string. A trade padded with spaces passes the
		// emptiness check but matches no name, so it returns true and falls back to the thumbnail.
		boolean noIcon = false;
		if(busiTrade != null && !busiTrade.trim().equals("")){
			
			if(busiTrade.equals("服装配饰")){
				view.setImageResource(R.drawable.prize_fuzhuangpeishi);
			}else if(busiTrade.equals("家居建材")){
				view.setImageResource(R.drawable.prize_jiajujiancai);
			}else if(busiTrade.equals("金融地产")){
				view.setImageResource(R.drawable.prize_jinrongdichan);
			}else if(busiTrade.equals("丽人美妆")){
				view.setImageResource(R.drawable.prize_lirenmeizhuang);
			}else if(busiTrade.equals("旅行酒店")){
				view.setImageResource(R.drawable.prize_lvxingjiudian);
			}else if(busiTrade.equals("美食酒饮")){
				view.setImageResource(R.drawable.prize_meishijiuyin);
			}else if(busiTrade.equals("母婴用品")){
				view.setImageResource(R.drawable.prize_muyingyongpin);
			}else if(busiTrade.equals("其他")){
				view.setImageResource(R.drawable.prize_qita);
			}else if(busiTrade.equals("日用百货")){
				view.setImageResource(R.drawable.prize_riyongbaihuo);
			}else if(busiTrade.equals("生活服务")){
				view.setImageResource(R.drawable.prize_shenghuofuwu);
			}else if(busiTrade.equals("数码家电")){
				view.setImageResource(R.drawable.prize_shumajiadian);
			}else if(busiTrade.equals("休闲娱乐")){
				view.setImageResource(R.drawable.prize_xiuxianyule);
			}else if(busiTrade.equals("养生保健")){
				view.setImageResource(R.drawable.prize_yangshengbaojian);
			}else{
				noIcon = true;
			}
		}else{
			noIcon = true;
		}
		
		
		return noIcon;
	}

	/**
	 * A non-static holder, so each instance keeps a reference to its adapter.
	 */
	public class FriendFileViewViewHolder {
		public RelativeLayout prizeFile;
		public ImageView prizeImg;
		public TextView prizeText;
	}

}
