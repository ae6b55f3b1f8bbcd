/*
 * Lists the rows of a single PrizeDetailDescribeInfoData: the row at index i shows the content,
 * number and price at index i, with the price drawn struck through. The row count comes from
 * getLength, and a null info object gives an empty list. setArrayList does nothing, so the data is
 * fixed at construction.
 */
package com.evvaro.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.data.PrizeDetailDescribeInfoData;

public class PrizeDetailsDescribeAdapter extends MBaseAdapter<PrizeDetailDescribeInfoData> {

    /**
     * May be null, in which case the adapter reports no rows.
     */
    private PrizeDetailDescribeInfoData sDescribeInfo;
    private Context context;

    public PrizeDetailsDescribeAdapter(Context context, PrizeDetailDescribeInfoData sDescribeInfo) {
        this.context = context;
        this.sDescribeInfo = sDescribeInfo;
    }

    @Override
    public int getCount() {
        return sDescribeInfo == null ? 0 : sDescribeInfo.getLength();
    }

    @Override
    public Object getItem(int i) {
        // Items are not exposed through the adapter, and every id is 0.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        DescribeViewHolder vHolder = null;

        if (view == null) {

            // Rows are inflated with the application context rather than the context passed in.
            view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.prize_detail_select_list, null);

            vHolder = new DescribeViewHolder();

            vHolder.select_content = (TextView) view.findViewById(R.id.prize_detail_select_content);
            vHolder.select_number = (TextView) view.findViewById(R.id.prize_detail_select_number);
            vHolder.select_price = (TextView) view.findViewById(R.id.prize_detail_select_price);

            view.setTag(vHolder);

        } else {

            vHolder = (DescribeViewHolder) view.getTag();
        }

        // sDescribeInfo is non-null here, because a null value makes getCount return 0 and no row
        // is requested.
        vHolder.select_content.setText(sDescribeInfo.getContent(i));
        vHolder.select_number.setText(sDescribeInfo.getNumber(i));
        vHolder.select_price.setText(sDescribeInfo.getPrice(i));
        // setFlags replaces all paint flags with strike-through plus anti-aliasing, and it is
        // applied on every bind, so recycled rows stay consistent.
        vHolder.select_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //设置TextView的删除线
        return view;
    }

    public class DescribeViewHolder {

        private TextView select_content;
        private TextView select_number;
        private TextView select_price;

    }

    /**
     * Ignores its argument, so the describe data can only be supplied through the constructor.
     */
    @Override
    public void setArrayList(PrizeDetailDescribeInfoData describeInfo) {

    }
}
