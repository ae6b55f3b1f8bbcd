/*
 * Shows a list of merchant branches handed in through the starting intent's "subbranchData" extra,
 * one row per branch with its name and address. The inner adapter has no data of its own and reads
 * the outer activity's subbranchData list directly, so that list must be set before the list view
 * asks for rows. Tapping a row opens a map web page at that branch's coordinates. Tapping the
 * phone icon in a row opens a call dialog for that branch's telephone.
 */
package com.evvaro.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.data.SubbranchData;
import com.evvaro.dialog.CallPhoneDialog;
import com.evvaro.view.custom.ActivityWebViewLayout;

import java.util.ArrayList;

public class PrizeDetailSubbranchActivity extends BaseActivity {

	private ListView listView;
	private PrizeDetailSubbranchAdapter adapter;
	
	/**
	 * Filled from the intent in loadViewLayout; the adapter and the row click listener both index
	 * into it by list position, so row N always means element N.
	 */
	private ArrayList<SubbranchData> subbranchData;
	
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected String setTitleBar() {
		return "商家列表";
	}

	@Override
	protected void findViewById() {
		listView = ((ListView) findViewById(R.id.prize_detail_subbranch_list));
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.prize_detail_subbranch);
		
		// Unchecked cast of the serialized extra; when the extra is absent the activity is
		// finished instead of showing an empty list.
		subbranchData = (ArrayList<SubbranchData>) getIntent().getSerializableExtra("subbranchData");
		if(subbranchData == null)
			finish();
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {
		
		adapter = new PrizeDetailSubbranchAdapter(this);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				String fLocation_X = subbranchData.get(position).getfLocation_X();
				String fLocation_Y = subbranchData.get(position).getfLocation_Y();
				
				// The map opens only when both coordinate strings are non-empty. For example, X
				// "116.4" with Y "" leaves the tap with no effect.
				if(!"".equals(fLocation_X) && !"".equals(fLocation_Y))
					new ActivityWebViewLayout(PrizeDetailSubbranchActivity.this).showWithMapweb("file:///android_asset/baidumap.html", "商家地址", fLocation_X, fLocation_Y);
			}
		});
	}
	
	/**
	 * Counts and binds rows straight from the outer activity's subbranchData, so the adapter
	 * reflects whatever that list holds at bind time.
	 */
	public class PrizeDetailSubbranchAdapter extends BaseAdapter{

		private Context mContext;
		
		public PrizeDetailSubbranchAdapter(Context context) {
			mContext = context;
		}
		
		@Override
		public int getCount() {
			return subbranchData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A new row layout is inflated and its child views are looked up only when there is no
		 * recycled view; otherwise the cached ViewHolder is read back from the view's tag. The
		 * phone listener is replaced on every bind, so a recycled row dials the branch at its
		 * current position rather than the one it showed earlier.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.subbranch_list, null);
				viewHolder = new ViewHolder();
				
				viewHolder.subbranch_name = ((TextView) convertView.findViewById(R.id.subbranch_name));
				viewHolder.subbranch_address = ((TextView) convertView.findViewById(R.id.subbranch_address));
				viewHolder.subbranch_phone = ((ImageView) convertView.findViewById(R.id.subbranch_phone));
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.subbranch_name.setText(subbranchData.get(position).getsBusinessName());
			viewHolder.subbranch_address.setText(subbranchData.get(position).getsAddress());
			viewHolder.subbranch_phone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new CallPhoneDialog(mContext, subbranchData.get(position).getsTelephone()).initPhone();
				}
			});
			
			return convertView;
		}
	}
	

	/**
	 * Caches a row's three child views so findViewById runs once per inflated row instead of on
	 * every bind.
	 */
	public class ViewHolder{
		private TextView subbranch_name;
		private TextView subbranch_address;
		private ImageView subbranch_phone;
	}
}
