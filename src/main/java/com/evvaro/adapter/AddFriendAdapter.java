/*
 * Shows contacts grouped under sort-key headers, each with one action button whose look and tap
 * depend on the contact's status. setArrayList swaps in a non-null list and refreshes. getView
 * rebuilds alphaIndexer, shows a header when a row's key differs from the previous row's key, and
 * styles the button. Status 0 opens AddOneActivity for result 6001 with phone and name, status 3
 * opens an SMS composer with an invite text, and statuses 1 and 2 are labels only. getCount
 * returns 0 until a list is set.
 */
package com.evvaro.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.activity.AddFriendActivity;
import com.evvaro.activity.AddOneActivity;
import com.evvaro.data.AddContacts;
import com.evvaro.utils.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class AddFriendAdapter extends MBaseAdapter<ArrayList<AddContacts>> {
	private static final String invite_end = "邀请你下载最惊喜 （http://invite.app.example/80afcfa90000579dd.html），给我一个机会惊喜到你！";
	private static final String invite_start = "有什么好事总忘不了你，你的小伙伴";
	private static final String invite_url = "http://invite.app.example/80afcfa90000579dd.html";
	private ArrayList<AddContacts> arraylist;
	private AddFriendActivity context;
	/**
	 * Maps each sort key to the index where its run starts; keys A, A, B give A→0 and B→2.
	 */
	public HashMap<String, Integer> alphaIndexer;

	public AddFriendAdapter(AddFriendActivity context) {
		this.context = context;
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
		// A new row gets a holder stored in its tag; a recycled row gets its holder back from the
		// tag, so the lookups happen once per row view.
		AddFriendViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context.getApplicationContext())
					.inflate(R.layout.activity_addfriend_list, null);
			viewHolder = new AddFriendViewHolder();
			viewHolder.addfriend_name = (TextView) convertView
					.findViewById(R.id.addfriend_name);
			viewHolder.addfriend_add = (TextView) convertView
					.findViewById(R.id.addfriend_add);
			viewHolder.alpha = (TextView) convertView
					.findViewById(R.id.alpha);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AddFriendViewHolder) convertView.getTag();
		}

		// 填充分组索引字幕的map
		for (int i = 0; i < arraylist.size(); i++) {
			String currentStr = arraylist.get(i).getSortKey();
			String previousStr = (i - 1) >= 0 ? arraylist.get(i - 1).getSortKey()
					: " ";
			if (!previousStr.equals(currentStr)) {
				String name = arraylist.get(i).getSortKey();
				alphaIndexer.put(name, i);
			}
		}
		// 获取首字母作为分组标题
		String currentStr = arraylist.get(position).getSortKey();
		String previousStr = (position - 1) >= 0 ? arraylist.get(position - 1)
				.getSortKey() : " ";
		// The header shows only on the first row of a run; e.g. for keys A, A, B, rows 0 and 2
		// show it and row 1 hides it.
		if (!previousStr.equals(currentStr)) {
			viewHolder.alpha.setVisibility(View.VISIBLE);
			viewHolder.alpha
					.setText(currentStr.equals("●") ? " " : currentStr);

		} else {
			viewHolder.alpha.setVisibility(View.GONE);
		}

		viewHolder.addfriend_name.setText(arraylist.get(position)
				.getContactName());
		// A status outside 0–3 changes nothing, so a recycled row keeps the button look from its
		// last binding.
		switch (arraylist.get(position).getStatus()) {
		case 0:
			viewHolder.addfriend_add
					.setBackgroundResource(R.drawable.addfriend_bg_click);
			viewHolder.addfriend_add.setTextColor(Color.WHITE);
			viewHolder.addfriend_add.setText("添  加 ");
			break;
		case 1:
			viewHolder.addfriend_add.setTextColor(context.getResources()
					.getColor(R.color.addfriend_bg_gray));
			viewHolder.addfriend_add.setBackgroundColor(Color.TRANSPARENT);
			viewHolder.addfriend_add.setText("验证中");
			break;
		case 2:
			viewHolder.addfriend_add.setTextColor(context.getResources()
					.getColor(R.color.addfriend_bg_gray));
			viewHolder.addfriend_add.setBackgroundColor(Color.TRANSPARENT);
			viewHolder.addfriend_add.setText("已添加");
			break;
		case 3:
			viewHolder.addfriend_add
					.setBackgroundResource(R.drawable.addfriend_bg_invite_click);
			viewHolder.addfriend_add.setTextColor(context.getResources()
					.getColor(R.color.invite_bg_color));
			viewHolder.addfriend_add.setText("邀  请 ");
			break;
		}

		// A new listener is set on each bind and reads the status when tapped, so it follows the
		// list contents at click time.
		viewHolder.addfriend_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				Uri smsToUri;
				switch (arraylist.get(position).getStatus()) {
				case 0:
					intent = new Intent(context, AddOneActivity.class);
					intent.putExtra("phone",arraylist.get(position)
									.getPhoneNumber());
					intent.putExtra("name",arraylist.get(position)
									.getContactName());
					// 6001 is the request code, so the result comes back to the AddFriendActivity
					// this adapter was built with.
					context.startActivityForResult(intent, 6001);
					break;
				case 3:
					// The smsto: URI holds the contact's number. The body is invite_start, the
					// user's nickname, then the invite link text.
					smsToUri = Uri.parse("smsto:"
							+ arraylist.get(position).getPhoneNumber());
					intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					intent.putExtra("sms_body", invite_start
							+ UserInfo.getNickName(context) + "邀请你下载最惊喜 （"
							+ invite_url + "），给我一个机会惊喜到你！");
					context.startActivity(intent);
					break;
				}
			}
		});

		return convertView;
	}

	@Override
	public void setArrayList(ArrayList<AddContacts> arraylist) {
		// A null list is ignored, so the previous list stays shown.
		if (arraylist != null) {
			this.arraylist = arraylist;
			notifyDataSetChanged();
		}
	}

	public class AddFriendViewHolder {
		public TextView addfriend_name, addfriend_add, alpha;
	}
}
