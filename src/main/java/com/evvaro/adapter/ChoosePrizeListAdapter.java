/*
 * Backs a checkable list of prizes grouped under letter headers. getView binds each row through a
 * cached ChoosePrizeViewHolder, rebuilds alphaIndexer from the sort keys of the whole list, and
 * shows a header only on the first row of each sort-key run. It then sets the checkbox from the
 * static isSelected map. The constructor calls initSelected, which fills that map with false for
 * each position present when it runs.
 */
package com.evvaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.SurpriseApplication;
import com.evvaro.data.PrizeData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ChoosePrizeListAdapter extends MBaseAdapter<ArrayList<PrizeData>> {
    /**
     * Shared by every instance and replaced by each initSelected call; keyed by row position, so a
     * flag belongs to a position rather than to a prize.
     */
    public static HashMap<Integer, Boolean> isSelected;
    private Context context;
    private ArrayList<PrizeData> prizelist;
    private SurpriseApplication app;
    /**
     * Maps each sort key to the index of its first row, e.g. keys A, A, B give {A=0, B=2}; getView
     * refills it, so it reflects the list only once a row has been bound.
     */
    public HashMap<String, Integer> alphaIndexer;
    private ListView lv_choose;

    public ChoosePrizeListAdapter(Context context, SurpriseApplication app,
            ArrayList<PrizeData> prizelist, ListView listview) {
        this.context = context;
        this.prizelist = prizelist;
        this.lv_choose = listview;
        this.app = app;
        this.alphaIndexer = new HashMap<String, Integer>();
        initSelected();
    }

    public void initSelected() {
        isSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < prizelist.size(); i++) {
            isSelected.put(i, false);
        }
    }

    @Override
    public int getCount() {
        return prizelist.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the PrizeData, so callers must look the prize up
        // in their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChoosePrizeViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_chooseprize_item, parent, false);
            holder = new ChoosePrizeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChoosePrizeViewHolder) convertView.getTag();
        }
        // Rescans the whole list on every bind; row 0 is compared with a single space, so its key
        // is recorded unless that key is a space.
        for (int i = 0; i < prizelist.size(); i++) {
            String currentStr = prizelist.get(i).getSortKey();
            String previousStr = (i - 1) >= 0 ? prizelist.get(i - 1).getSortKey() : " ";
            if (!previousStr.equals(currentStr)) {
                alphaIndexer.put(currentStr, i);
            }
        }
        final PrizeData prizeData = prizelist.get(position);
        String currentStr = prizeData.getSortKey();
        String previousStr = (position - 1) >= 0 ? prizelist.get(position - 1).getSortKey() : " ";
        // A header shows when this row's key differs from the row above; with keys A, A, B, rows 0
        // and 2 show A and B and row 1 hides its header.
        if (!previousStr.equals(currentStr)) {
            holder.prize_alpha.setVisibility(View.VISIBLE);
            // The key 【 is displayed as ●, and a key that is already ● is displayed as a blank.
            if (currentStr.equals("【")) {
                holder.prize_alpha.setText("●");
            } else {
                holder.prize_alpha.setText(currentStr.equals("●") ? " " : currentStr);
            }
        } else {
            holder.prize_alpha.setVisibility(View.GONE);
            // The text is cleared as well as hidden, so a recycled view carries no letter from its
            // previous row.
            holder.prize_alpha.setText("");
        }

        // No image request is made when the thumbnail address is empty.
        if (!"".equals(prizelist.get(position).getImgThumbImage())) {
            ImageLoader.getInstance().displayImage(prizelist.get(position).getImgThumbImage(),
                    holder.prize_list_img, app.options);
        }

        // After the name, the checkbox is set from the Boolean that isSelected holds for this
        // position, which is unboxed.
        holder.prize_list_name.setText(prizelist.get(position).getsProductName());
        // 根据isSelected来设置checkbox的选中状况
        holder.prize_list_choose.setChecked(isSelected.get(position));

        return convertView;
    }

    @Override
    public void setArrayList(ArrayList<PrizeData> arraylist) {
        if (arraylist != null) {
            this.prizelist = arraylist;
            notifyDataSetChanged();
        }
    }

    /**
     * 优化listview 找到每个控件
     */
    public class ChoosePrizeViewHolder {
        private TextView prize_alpha;
        private ImageView prize_list_img;
        private TextView prize_list_name;
        public CheckBox prize_list_choose;
        int alphaHight;

        public ChoosePrizeViewHolder(View view) {
            prize_list_img = (ImageView) view.findViewById(R.id.prize_list_img);
            prize_list_name = (TextView) view.findViewById(R.id.prize_list_name);
            prize_list_choose = (CheckBox) view.findViewById(R.id.prize_list_choose);
            prize_alpha = (TextView) view.findViewById(R.id.prize_alpha);
        }
    }
}
