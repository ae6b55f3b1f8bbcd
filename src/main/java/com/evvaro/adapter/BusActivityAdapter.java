/*
 * Shows one image per activity record, loaded through the shared ImageLoader with the
 * application's default option set. The list passed in is held and extended in place.
 */
package com.evvaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evbelio.main.R;
import com.evvaro.SurpriseApplication;
import com.evvaro.data.BusActivityData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 今日活动列表：每行一张活动图片
 */
public class BusActivityAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<BusActivityData> list;

	public BusActivityAdapter(Context ctx, ArrayList<BusActivityData> list) {
		this.context = ctx;
		this.list = list;
	}

	/**
	 * @param position 0加在前面，其他加在后面
	 */
	public void addArrayList(int position, ArrayList<BusActivityData> list) {
		// A null list is ignored. The adapter is not notified here, so callers must call
		// notifyDataSetChanged after adding.
		if (list == null) {
			return;
		}
		if (position == 0) {
			this.list.addAll(0, list);
		} else {
			this.list.addAll(list);
		}
	}

	public BusActivityData getData(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are reused, and only the image is rebound.
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_item, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.activity_img);
		// The cast requires the application class to be SurpriseApplication.
		ImageLoader.getInstance().displayImage(list.get(position).getsActivityImg(), img,
				((SurpriseApplication) context.getApplicationContext()).options);
		return convertView;
	}
}
