/*
 * Adapts a list of cities into rows with optional letter headers. The adapter starts with an empty
 * list, and setArrayList swaps in a new one. Each getView call rebuilds alphaIndexer and shows a
 * header only on the first row of each sort-key run.
 */
package com.evvaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.data.CityData;

import java.util.ArrayList;
import java.util.HashMap;

public class CityAdapter extends MBaseAdapter<ArrayList<CityData>> {
    private Context context;
    private ArrayList<CityData> arrayList;
    /**
     * Maps each sort key to the index of its first row, e.g. keys ●, A, A give {●=0, A=1};
     * refilled on every getView call.
     */
    public HashMap<String, Integer> alphaIndexer;

    public CityAdapter(Context context) {
        this.arrayList = new ArrayList<CityData>();
        this.context = context;
        this.alphaIndexer = new HashMap<String, Integer>();
    }

    @Override
    public int getCount() {
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder = null;
        // The child views are looked up once per inflated view, and recycled views reuse them
        // through the tag.
        if (convertView == null) {
            holder = new CityViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.activity_shake_getcity_list, parent, false);
            holder.textView = (TextView) convertView.findViewById(R.id.shake_city_item_text);
            holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }
        for (int i = 0; i < arrayList.size(); i++) {
            String currentStr = arrayList.get(i).getSortKey();
            String previousStr = (i - 1) >= 0 ? arrayList.get(i - 1).getSortKey() : " ";
            if (!previousStr.equals(currentStr)) {
                alphaIndexer.put(currentStr, i);
            }
        }
        String currentStr = arrayList.get(position).getSortKey();
        String previousStr = (position - 1) >= 0 ? arrayList.get(position - 1).getSortKey() : " ";
        // A header appears only where the key changes from the row above; position 0 is compared
        // against a single space, and the key ● is shown as a blank header.
        if (!previousStr.equals(currentStr)) {
            holder.alpha.setVisibility(View.VISIBLE);
            holder.alpha.setText(currentStr.equals("●") ? " " : currentStr);
        } else {
            // Only visibility is reset, so a hidden header keeps its old text until it is shown
            // again with new text.
            holder.alpha.setVisibility(View.GONE);
        }
        holder.textView.setText(arrayList.get(position).getCityName());
        return convertView;
    }

    @Override
    public void setArrayList(ArrayList<CityData> arraylist) {
        // Null is ignored, so the adapter keeps its previous list.
        if (arraylist != null) {
            this.arrayList = arraylist;
            notifyDataSetChanged();
        }
    }

    public class CityViewHolder {
        public TextView textView;
        public TextView alpha;
    }

}
