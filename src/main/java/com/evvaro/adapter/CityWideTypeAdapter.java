/*
 * Lists business trade categories by name, one row each, with the count field hidden on every
 * bound row. The list stays null until setArrayList is called, and getCount reports zero until
 * then.
 */
package com.evvaro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.data.CityWideType;

import java.util.ArrayList;

public class CityWideTypeAdapter extends MBaseAdapter<ArrayList<CityWideType>> {

	private ArrayList<CityWideType> arraylist;
	private Context context;
	
	public CityWideTypeAdapter(Context context) {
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
	public View getView(int position, View convertview, ViewGroup parent) {
		CityWideTypeViewHolder holder = null;
		if (convertview == null) {
			// Inflates with the application context and no parent, so layout parameters from the
			// list are not applied to the row root.
			convertview = LayoutInflater.from(context.getApplicationContext()).inflate(
					R.layout.fragment_citywidetype_listitem, null);
			holder = new CityWideTypeViewHolder(convertview);
			convertview.setTag(holder);
		} else {
			holder = (CityWideTypeViewHolder)convertview.getTag();
		}
		
		CityWideType data = arraylist.get(position);
		// A null entry leaves the recycled row showing whatever it held before.
		if (data != null) {
			String name = data.getBusiTrade();
			// An empty name is skipped, leaving the recycled view's earlier text in place.
			if (!TextUtils.isEmpty(name)) {
				holder.name.setText(name);
			}
			holder.num.setVisibility(View.GONE);
		}
		
		return convertview;
	}

	@Override
	public void setArrayList(ArrayList<CityWideType> arraylist) {
		if (arraylist != null) {
			this.arraylist = arraylist;
			notifyDataSetChanged();
		}
	}
	
	
	public class CityWideTypeViewHolder {
		public TextView name;
		public TextView num;
		public CityWideTypeViewHolder(View v) {
			name = (TextView)v.findViewById(R.id.citywide_listitem_name);
			num = (TextView)v.findViewById(R.id.citywide_listitem_num);
		}
	}
}
