/*
 * Turns a list of BusinessinfoData into rows showing each business's name, address and phone.
 * setArrayList swaps in a non-null list and refreshes the view, while getView reuses recycled rows
 * through the holder kept in each row's tag.
 */
package com.evvaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.data.BusinessinfoData;

import java.util.ArrayList;

public class BusinessListAdapter extends MBaseAdapter<ArrayList<BusinessinfoData>> {
	private ArrayList<BusinessinfoData> arraylist;
	private Context context;
	
	public BusinessListAdapter(Context context) {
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
		BusinessViewHolder holder;
		if (convertView == null) {
			holder=new BusinessViewHolder();
			// Inflating with the parent and attachToRoot false applies the parent's layout params
			// to the row without adding it, since the list adds the row itself.
			convertView =LayoutInflater.from(context).inflate(R.layout.activity_user_business_list, parent, false);
			holder.businessName = (TextView) convertView
					.findViewById(R.id.business_name);
			holder.businessAdd = (TextView) convertView
					.findViewById(R.id.business_add);
			holder.businessPhone = (TextView) convertView
					.findViewById(R.id.business_phone);
			convertView.setTag(holder);
		}else{
			holder=(BusinessViewHolder)convertView.getTag();
		}
		// All three fields are set on every bind, so a recycled row never keeps another business's
		// values.
		holder.businessName.setText(arraylist.get(position).getBusinessName());
		holder.businessAdd.setText(arraylist.get(position).getBusinessAdd());
		holder.businessPhone.setText(arraylist.get(position).getBusinessPhone());
		
		return convertView;
	}

	@Override
	public void setArrayList(ArrayList<BusinessinfoData> arraylist) {
		// A null list is ignored and the current rows stay.
		if (arraylist != null) {
			this.arraylist = arraylist;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	public static class BusinessViewHolder{
	    TextView businessName;
	    TextView businessAdd;
	    TextView businessPhone;
	}
}
