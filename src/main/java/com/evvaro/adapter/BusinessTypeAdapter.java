/*
 * Turns a list of BusinessTypeData into rows of trade name and count. setArrayList swaps in a
 * non-null list and refreshes the view, and getView reuses recycled rows through the holder kept
 * in each row's tag.
 */
package com.evvaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.data.BusinessTypeData;

import java.util.ArrayList;

public class BusinessTypeAdapter extends MBaseAdapter<ArrayList<BusinessTypeData>> {
	private ArrayList<BusinessTypeData> arraylist;
	private Context context;
	
	public BusinessTypeAdapter(Context context) {
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		BusinessTypeViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflated with no parent, so the layout params on the row layout's root are not
			// applied.
			convertView = LayoutInflater.from(context.getApplicationContext())
					.inflate(R.layout.activity_user_business_type_list, null);
			viewHolder = new BusinessTypeViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.business_type_list_name);
			viewHolder.num = (TextView) convertView.findViewById(R.id.business_type_list_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BusinessTypeViewHolder) convertView.getTag();
		}
		// Both fields are set on every bind, so recycled rows show only the current item's values.
		viewHolder.name.setText(arraylist.get(position).getBusiTrade());
		viewHolder.num.setText(arraylist.get(position).getCount());
		return convertView;
	}

	@Override
	public void setArrayList(ArrayList<BusinessTypeData> arraylist) {
		// A null list is ignored, leaving the previous list in place.
		if (arraylist != null) {
			this.arraylist = arraylist;
			notifyDataSetChanged();
		}
	}

	public class BusinessTypeViewHolder {
		public TextView name, num;
	}

}
