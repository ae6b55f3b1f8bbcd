/*
 * Backs a message list whose row 0 is a system-message summary, row 1 a friend-message summary and
 * every later row a gift message, so the kind of row depends on its position rather than on its
 * data. Each row is inflated once and its child views are cached in a ViewHolder stored as the
 * view's tag. While the pull view reports a refresh, getView hands back the row without binding
 * any data. Gift rows load the sender's avatar and the gift picture through the shared
 * ImageLoader, and one listener fades each image in once it has loaded.
 */
package com.evvaro.adapter;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.SurpriseApplication;
import com.evvaro.activity.BaseActivity;
import com.evvaro.data.MessageData;
import com.evvaro.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * 消息列表
 * @Description: MessageAdapter
 */
public class MessageAdapter extends BaseAdapter {
	
	/**
	 * Serves as the context for inflating rows and gives access to the application's image
	 * options.
	 */
	private BaseActivity activity;
	
	/**
	 * Rows in display order; indexes 0 and 1 hold the two summary rows described in getView.
	 */
	private ArrayList<MessageData> msgList = new ArrayList<MessageData>();
	
	SharedPreferences sharedPre;
	
	/**
	 * One instance is shared by every image load in this adapter.
	 */
	private AnimateFirstDisplayListener listener;
	
	public class ViewHolder{
		public ImageView imgAvatar;
		public ImageView imgAward;
		public ImageView imgNewToast;
		public TextView tvMsgTitle;
		public TextView tvMsgContent;
		public TextView tvMsgTime;
		public TextView tvMsgNewCount;
		
	}

  private PullToRefreshView pullView;

	public MessageAdapter(BaseActivity activity, PullToRefreshView pullView) {
		this.activity = activity;
		this.pullView = pullView;
		listener = new AnimateFirstDisplayListener();
		
		sharedPre = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	/**
	 * With type 0 and at least two new items, the first two rows are dropped and the whole batch
	 * is inserted at the front, e.g. 10 rows plus a batch of 5 gives 8 + 5 = 13. The list must
	 * then already hold at least two rows or remove(0) throws. Any other type, or a batch of 0 or
	 * 1 items, is appended.
	 */
	public void addMessageList(int type, ArrayList<MessageData> list){
		if(type == 0 && list.size() > 1){
			msgList.remove(0);
			msgList.remove(0);
			msgList.addAll(0, list);
		} else{
			msgList.addAll(list);
		}
		notifyDataSetChanged();
	}

	//删除一条消息
	public void delMessage(int pos) {
		// The size check only skips an empty list; a pos outside 0..size-1 still throws.
		if(null != msgList && msgList.size() > 0){
			msgList.remove(pos);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Appends without notifying observers, so the list view shows these rows only after a later
	 * notifyDataSetChanged.
	 */
	public void setMessageList(ArrayList<MessageData> msgItems){
		msgList.addAll(msgItems);
	}
	
	public MessageData getData(int index){
		return msgList.get(index);
	}
	
	public void setData(int index, MessageData data){
		msgList.set(index, data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift whenever rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.message_list_item, null);
			viewHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.msg_item_image);
			viewHolder.imgAward = (ImageView) convertView.findViewById(R.id.msg_item_award_image);
			viewHolder.imgNewToast = (ImageView) convertView.findViewById(R.id.msg_item_new_image);
			viewHolder.tvMsgTitle = (TextView) convertView.findViewById(R.id.msg_item_title);
			viewHolder.tvMsgContent = (TextView) convertView.findViewById(R.id.msg_item_content);
			viewHolder.tvMsgTime = (TextView) convertView.findViewById(R.id.msg_item_time);
			viewHolder.tvMsgNewCount = (TextView) convertView.findViewById(R.id.msg_item_new_text);
			
			convertView.setTag(viewHolder);
		} else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

    // Returns the row as it is, whether newly inflated or recycled, without binding it to the
    // message at this position.
    if (pullView.getRefreshFlag())
    	return convertView;
		
		MessageData msgData = msgList.get(position);
		String msgTextString = msgData.getsMsgText();//消息内容
		
		viewHolder.tvMsgNewCount.setVisibility(View.GONE);
		
		//消息时间格式2006-12-08 14:24:05，只取前面10位
		String dateString = msgData.getDtOperateDate();
		
		// getsFlag must not be null; only "n" shows the new-message marker.
		if(msgData.getsFlag().equals("n")){
			viewHolder.imgNewToast.setVisibility(View.VISIBLE);
		} else{
			viewHolder.imgNewToast.setVisibility(View.GONE);
		}
		// A blank date leaves whatever time text the recycled row already had, and a non-blank
		// date shorter than 10 characters makes substring throw.
		if(!"".equals(dateString.trim())){
			viewHolder.tvMsgTime.setText(dateString.substring(0, 10));
		}
		
		switch(position){
		case 0:{//0系统消息
			viewHolder.imgAward.setVisibility(View.INVISIBLE);
			viewHolder.imgAvatar.setImageResource(R.drawable.msg_top_sys);
			viewHolder.tvMsgTitle.setText("系统消息");
			viewHolder.tvMsgContent.setText(msgTextString);
			break;
		}
		case 1:{//1好友消息
			viewHolder.tvMsgTitle.setText("好友消息");
			viewHolder.imgAward.setVisibility(View.INVISIBLE);
			viewHolder.imgAvatar.setImageResource(R.drawable.msg_top_fri);

			// The text is split on ",,", and field 0 is placed into the friend sentences, e.g.
			// "Tom,,x" gives "Tom".
			String[] msgParts = msgTextString.split(",,");
			int type;
			
			// A blank type shows the raw text. Otherwise the type must be numeric or parseInt
			// throws, and a value outside 0–4 leaves the content from the recycled row.
			if("".equals(msgData.getsType().trim())){
				viewHolder.tvMsgContent.setText(msgData.getsMsgText());
			} else{
				type = Integer.parseInt(msgData.getsType());
				switch(type){
				case 0:{//0好友请求
					viewHolder.tvMsgContent.setText(msgParts[0] + "请求添加你为好友");
					break;
				}
				case 1:{//1同意好友
					viewHolder.tvMsgContent.setText("您已同意" + msgParts[0] + "的好友请求");
					break;
				}
				case 2:{//2拒绝好友
					viewHolder.tvMsgContent.setText("您已拒绝" + msgParts[0] + "的好友请求");
					break;
				}
				case 3:{//3成为好友
					viewHolder.tvMsgContent.setText(msgParts[0] + "已同意您的好友请求");
					break;
				}
				case 4:{//4拒绝
					viewHolder.tvMsgContent.setText(msgParts[0] + "无情的拒绝了你的好友请求");
					break;
				}
				}
			}
			
			break;
		}
		default:{//好友礼物
			viewHolder.imgAward.setVisibility(View.VISIBLE);
			//头像
			ImageLoader.getInstance().displayImage(msgData.getImgAvatar(), viewHolder.imgAvatar, ((SurpriseApplication) activity.getApplication()).imgoptions, listener);
			
			String[] msgParts = msgTextString.split(",,");
			// Gift text needs at least three ",," fields: field 2 is the gift image URI and field
			// 0 becomes the title; fewer fields throws ArrayIndexOutOfBoundsException.
			ImageLoader.getInstance().displayImage(msgParts[2], viewHolder.imgAward, ((SurpriseApplication) activity.getApplication()).options, listener);
			viewHolder.tvMsgTitle.setText(msgParts[0]);
			// There is no blank check here, so the type must be numeric; values outside 5–9 leave
			// the previous content text in place.
			int type = Integer.parseInt(msgData.getsType());
			switch(type){
			case 5:{//5索要礼物
				viewHolder.tvMsgContent.setText("向您索要一个礼物");
				break;
			}
			case 6:{//6赠送礼物
				viewHolder.tvMsgContent.setText("您已赠送给他这个礼物");
				break;
			}
			case 7:{//7拒绝
				viewHolder.tvMsgContent.setText("您已无情的拒绝给小伙伴这个礼物");
				break;
			}
			case 8:{//8同意索要
				viewHolder.tvMsgContent.setText("小伙伴赠送给您一个礼物");
				break;
			}
			case 9:{//9拒绝索要
				viewHolder.tvMsgContent.setText("小伙伴已无情的拒绝给您这个礼物");
				break;
			}
			}
			
			break;
		}
		}
		
		return convertView;
	}
	
	/**
	 * Fades a loaded image in over 500 ms and does nothing when the load produced no bitmap.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				FadeInBitmapDisplayer.animate(imageView, 500);
			}
		}
	}

}
