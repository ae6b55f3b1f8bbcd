/*
 * Lists friends in a PrizeGiveFriendActivity as rows with a name, a letter section header and a
 * give button, which opens a GiveFriendDialog with that friend plus the product and business
 * details fixed at construction. Data arrives only through setArrayList; until then getCount
 * returns 0, so no rows are requested. Each getView rebuilds alphaIndexer across the whole list
 * and then binds the row.
 */
package com.evvaro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.activity.PrizeGiveFriendActivity;
import com.evvaro.data.GiveFriendOnlyData;
import com.evvaro.dialog.GiveFriendDialog;
import com.evvaro.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class GetFriendAdapter extends MBaseAdapter<ArrayList<GiveFriendOnlyData>> {

    private ArrayList<GiveFriendOnlyData> arraylist;
    private PrizeGiveFriendActivity context;
    private String bigImgImage;
    private String businessID;
    private String productID;
    private String sBusinessName;
    private String sProductName;
	/**
	 * Maps each sort key to the index of the first row in its group; entries are only added or
	 * overwritten here.
	 */
	public  HashMap<String, Integer> alphaIndexer;

    public GetFriendAdapter(PrizeGiveFriendActivity prizeGiveFriendActivity,
            String productID, String busiID, String imgUrl,
            String productName, String businessName) {
        super();
        this.context = prizeGiveFriendActivity;
        this.businessID = busiID;
        this.productID = productID;
        this.bigImgImage = imgUrl;
        this.sProductName = productName;
        this.sBusinessName = businessName;
		alphaIndexer = new HashMap<String, Integer>();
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
        GetFriendViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context.getApplicationContext())
                    .inflate(R.layout.activity_give_friend_list, null);
            viewHolder = new GetFriendViewHolder();
            viewHolder.friendName = (TextView) convertView
                    .findViewById(R.id.give_friend_name);
            viewHolder.btn = (Button) convertView
                    .findViewById(R.id.give_friend_btn);
            viewHolder.alpha = (TextView) convertView.findViewById(R.id.alpha);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GetFriendViewHolder) convertView.getTag();
        }

		// Runs again on every row bind; for sorted keys [A, A, C] it yields A→0 and C→2.
		for (int i = 0; i < arraylist.size(); i++) {
			final String currentStr = arraylist.get(i).getSortKey();
			String previousStr = (i - 1) >= 0 ? arraylist.get(i - 1)
					.getSortKey() : " ";
			if (!previousStr.equals(currentStr)) {
				alphaIndexer.put(currentStr, i);
			}
		}
		// Same naming rule as the friend list: the marked name or, if it is blank, the nickname,
		// with the contact name for the telephone added in parentheses when it is non-empty and
		// different.
		String localName = StringUtil.getLocalName(context,
				arraylist.get(position).getsTelephone());
		if ("".equals(arraylist.get(position).getsMarkedName().trim())) {
			if (localName.equals("")
					|| arraylist.get(position).getsNickName().equals(localName)) {
				viewHolder.friendName.setText(arraylist.get(position)
						.getsNickName());
			} else {

				viewHolder.friendName.setText(arraylist.get(position)
						.getsNickName() + "(" + localName + ")");
			}

		} else {
			if (localName.equals("")
					|| arraylist.get(position).getsMarkedName()
							.equals(localName)) {
				viewHolder.friendName.setText(arraylist.get(position)
						.getsMarkedName());

			} else {

				viewHolder.friendName.setText(arraylist.get(position)
						.getsMarkedName() + "(" + localName + ")");
			}
		}

		String currentStr = arraylist.get(position).getSortKey();
		String previousStr = (position - 1) >= 0 ? arraylist.get(position - 1)
				.getSortKey() : " ";
		// Unlike the friend list, rows that continue a group hide the header entirely instead of
		// shrinking it.
		if (!previousStr.equals(currentStr)) {
			viewHolder.alpha.setVisibility(View.VISIBLE);
			viewHolder.alpha.setText(currentStr.equals("●") ? " "
					: currentStr);
		} else {
			viewHolder.alpha.setVisibility(View.GONE);
		}
		// The dialog receives the friend at the captured position, read from the current list when
		// the button is tapped.
		viewHolder.btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //赠送好友按钮
                GiveFriendDialog giveFriendDialog = new GiveFriendDialog(context);
                giveFriendDialog.show(arraylist.get(position), productID,
                        businessID, bigImgImage, sProductName, sBusinessName);

            }
        });

        return convertView;
    }

    public class GetFriendViewHolder {
        private TextView friendName;
        private Button btn;
        public TextView alpha;
    }

    @Override
    public void setArrayList(ArrayList<GiveFriendOnlyData> arraylist) {
        if (arraylist != null) {
            this.arraylist = arraylist;
            notifyDataSetChanged();
        }
    }
}
