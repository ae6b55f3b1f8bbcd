/*
 * Reuses all of the friend-message adapter's data handling and overrides only row rendering. Each
 * row gets a fixed system icon and title, the message text and the date part of its timestamp.
 */
package com.evvaro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.activity.MessageDetailActivity;
import com.evvaro.data.MessageData;
import com.evvaro.view.PullToRefreshView;

/**
 * 系统消息列表：与好友消息列表同样的数据操作，只是行的显示不同
 */
public class SysMessageAdapter extends NewFriendMessageAdapter {

	/**
	 * Kept for inflating rows.
	 */
	private MessageDetailActivity activity;

	public SysMessageAdapter(MessageDetailActivity activity, PullToRefreshView pullView) {
		super(activity, pullView);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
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
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		MessageData msgData = getData(position);
		// Every badge is reset on each bind, since a recycled row may carry state from another
		// message.
		viewHolder.tvMsgNewCount.setVisibility(View.GONE);
		viewHolder.imgNewToast.setVisibility(View.GONE);
		// INVISIBLE rather than GONE, so the award slot keeps its space in the row layout.
		viewHolder.imgAward.setVisibility(View.INVISIBLE);
		viewHolder.imgAvatar.setImageResource(R.drawable.msg_top_sys);
		viewHolder.tvMsgTitle.setText("系统消息");
		viewHolder.tvMsgContent.setText(msgData.getsMsgText());
		// 消息时间格式2006-12-08 14:24:05，只取前面10位
		String dateString = msgData.getDtOperateDate();
		// A blank timestamp is skipped and leaves whatever text the view already held.
		if (!"".equals(dateString.trim())) {
			viewHolder.tvMsgTime.setText(dateString.substring(0, 10));
		}
		return convertView;
	}
}
