/*
 * Backs a friend-message list in which every row is bound the same way: field 0 of the message
 * text becomes the title, a second or third field becomes the avatar URI, and the numeric type
 * picks a fixed sentence. Deleting a row first removes the message from the local database through
 * DataHelper and then drops it from the list. Rows cache their child views in a ViewHolder tag,
 * and a pull refresh changes which rows get bound.
 */
package com.evvaro.adapter;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.activity.MessageDetailActivity;
import com.evvaro.data.MessageData;
import com.evvaro.db.DataHelper;
import com.evvaro.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NewFriendMessageAdapter extends BaseAdapter {

    /**
     * Serves as the inflation context and supplies app.imgoptions for the avatar loads.
     */
    private MessageDetailActivity activity;
    private ArrayList<MessageData> msgList = new ArrayList<MessageData>();

    SharedPreferences sharedPre;

    public class ViewHolder {
        public ImageView imgAvatar;
        public ImageView imgAward;
        public ImageView imgNewToast;
        public TextView tvMsgTitle;
        public TextView tvMsgContent;
        public TextView tvMsgTime;
        public TextView tvMsgNewCount;

    }


    private PullToRefreshView pullView;

    public NewFriendMessageAdapter(MessageDetailActivity activity, PullToRefreshView pullView) {
        this.activity = activity;
        this.pullView = pullView;

        sharedPre = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Appends without notifying observers, so the view updates only on a later
     * notifyDataSetChanged.
     */
    public void setMessageList(ArrayList<MessageData> msgItems) {
        msgList.addAll(msgItems);
    }

    public void delMessage(int pos) {

        // The database record is deleted before the list entry is removed; a pos out of range
        // throws at get before anything is deleted.
        DataHelper.deleteMessage(msgList.get(pos).getMsgID());
        msgList.remove(pos);

        notifyDataSetChanged();
    }

    /**
     * Type 0 prepends the batch and any other type appends it; no existing rows are removed.
     */
    public void addMessageList(int type, ArrayList<MessageData> list) {
        if (type == 0) {
            msgList.addAll(0, list);
        } else {
            msgList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public MessageData getData(int index) {
        return msgList.get(index);
    }

    public void setData(int index, MessageData data) {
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
        // The id is the position, so it changes as rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // During a refresh a recycled convertView is returned unbound; a new row is inflated and bound.
        if (pullView.getRefreshFlag() && convertView != null)
        return convertView;

        // Inflates the row once and caches its child lookups in the tag for later reuse.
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

        MessageData msgData = msgList.get(position);
        String msgTextString = msgData.getsMsgText();

        // The count badge and the new marker are always hidden in this list.
        viewHolder.tvMsgNewCount.setVisibility(View.GONE);

        // 消息时间格式2006-12-08 14:24:05，只取前面10位
        String dateString = msgData.getDtOperateDate();

        viewHolder.imgNewToast.setVisibility(View.GONE);
        // A blank date keeps the recycled row's old time text, and a non-blank date under 10
        // characters makes substring throw.
        if (!"".equals(dateString.trim())) {
            viewHolder.tvMsgTime.setText(dateString.substring(0, 10));
        }

        // INVISIBLE hides the award image but keeps the space it occupies in the layout.
        viewHolder.imgAward.setVisibility(View.INVISIBLE);
        // The avatar comes from field 2 when it exists, otherwise from field 1, e.g. "Ann,,a,,u"
        // uses "u" and "Ann,,u" uses "u". Text with no ",," gives a single field and index 1
        // throws.
        String[] msgParts = msgTextString.split(",,");
        ImageLoader.getInstance().displayImage(msgParts.length > 2 ? msgParts[2] : msgParts[1], viewHolder.imgAvatar, activity.app.imgoptions);
        viewHolder.tvMsgTitle.setText(msgParts[0]);
        // 0好友请求
        // 1同意好友
        // 2拒绝好友
        // 3成为好友
        // 4拒绝
        int type = Integer.parseInt(msgData.getsType());
        switch (type) {
            case 0: {
                viewHolder.tvMsgContent.setText("请求添加你为好友");
                break;
            }
            case 1: {
                viewHolder.tvMsgContent.setText("您已同意ta的好友请求");
                break;
            }
            case 2: {
                viewHolder.tvMsgContent.setText("您已拒绝ta的好友请求");
                break;
            }
            case 3: {
                viewHolder.tvMsgContent.setText("ta已同意您的好友请求");
                break;
            }
            case 4: {
                viewHolder.tvMsgContent.setText("ta无情的拒绝了你的好友请求");
                break;
            }
        }


        return convertView;
    }

}
