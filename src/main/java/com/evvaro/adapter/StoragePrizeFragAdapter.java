/*
 * Shows stored prizes with an image, a name, an expiry status relative to today, an optional
 * friend name, the distance from the user's stored location, and delete and compose markers. The
 * list arrives through changeArrayList or setAllChoose, while setArrayList appends only once a
 * list exists. changeStaus switches each prize's delete flag, and a click on a row's delete icon
 * reports that row's position to the callback. composeState is an adapter-wide mode that shows a
 * choice marker whose image follows each prize's own compose flag.
 */
package com.evvaro.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.SurpriseApplication;
import com.evvaro.data.PrizeData;
import com.evvaro.utils.MathUtils;
import com.evvaro.utils.TimeUtils;
import com.evvaro.utils.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.NumberFormat;
import java.util.ArrayList;

public class StoragePrizeFragAdapter extends MBaseAdapter<ArrayList<PrizeData>> {

    /**
     * Null until changeArrayList or setAllChoose assigns it; the adapter keeps the caller's list
     * object itself, so edits made through getArraylist appear after a notify.
     */
    private ArrayList<PrizeData> arraylist;
    private StoragePrizeAdapterCallBack callback;
    private Context context;
    private SurpriseApplication app;
    /**
     * Adapter-wide compose mode; each prize's selection is stored separately on the PrizeData.
     */
    private boolean composeState = false;

    public interface StoragePrizeAdapterCallBack {
        public void delPrize(int num);
    }

    public StoragePrizeFragAdapter(Context context, SurpriseApplication app, StoragePrizeAdapterCallBack callback) {
        this.context = context;
        this.callback = callback;
        this.app = app;
    }

    @Override
    public int getCount() {

        // The count is 0 while no list has been assigned.
        return arraylist == null ? 0 : arraylist.size();
    }

    @Override
    public Object getItem(int pos) {
        return arraylist.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        StoragePrizeViewHolder vHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.fragment_storageoptime_frag_item, null);
            vHolder = new StoragePrizeViewHolder();

            vHolder.prize = (RelativeLayout) convertView.findViewById(R.id.storage_frag_item_list);

            vHolder.prizeImg = (ImageView) convertView.findViewById(R.id.storage_frag_item_img);
            vHolder.prizeName = (TextView) convertView.findViewById(R.id.storage_frag_item_title);
            vHolder.prizeTime = (TextView) convertView.findViewById(R.id.storage_frag_item_time);
            vHolder.delImg = (ImageView) convertView.findViewById(R.id.storage_frag_item_del);
            vHolder.friendName = (TextView) convertView.findViewById(R.id.storage_frag_item_friendname);
            vHolder.choice = (ImageView) convertView.findViewById(R.id.storage_frag_item_choice);

            vHolder.roadName = (TextView) convertView.findViewById(R.id.storage_frag_item_road);
            vHolder.distance = (TextView) convertView.findViewById(R.id.storage_frag_item_meter);

            convertView.setTag(vHolder);
        } else {
            vHolder = (StoragePrizeViewHolder) convertView.getTag();
        }

        // An empty thumbnail cancels any pending load on the recycled ImageView and clears it, so
        // the previous prize's image neither stays nor arrives late.
        if (!"".equals(arraylist.get(position).getImgThumbImage())) {

            ImageLoader.getInstance().displayImage(arraylist.get(position).getImgThumbImage(), vHolder.prizeImg, app.options);

        } else {
            ImageLoader.getInstance().cancelDisplayTask(vHolder.prizeImg);
            vHolder.prizeImg.setImageDrawable(null);
        }
        vHolder.prizeName.setText(arraylist.get(position).getsProductName());

        // getDtEndDate must have at least 10 characters. The branches below treat space > 0 as
        // still valid, 0 as expiring today and a negative value as expired, e.g. space -3 shows
        // "过期3天".
        long space = TimeUtils.getDays(arraylist.get(position).getDtEndDate().substring(0, 10), TimeUtils.getStringDateShort());
        String endtime = arraylist.get(position).getDtEndDate().substring(0, 10);
        if (space > 0) {
            vHolder.prizeTime.setText(Html.fromHtml("<font color='#858585'>有效期至：</font><font color='#f02387'>" + endtime + "</font>"));

        } else if (space == 0) {
            vHolder.prizeTime.setText(Html.fromHtml("<font color='#f02387'>今天过期</font>"));

        } else {
            vHolder.prizeTime.setText("已经过期：过期" + -1 * space + "天");
        }

        // The delete icon follows each prize's del flag, which changeStaus sets.
        if (arraylist.get(position).isDel()) {
            vHolder.delImg.setVisibility(View.VISIBLE);
        } else {
            vHolder.delImg.setVisibility(View.GONE);
        }


        // A new listener is attached on every bind and captures the current final position, so a
        // recycled row reports the row it now shows.
        vHolder.delImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                callback.delPrize(position);
            }

        });

        // getsMarkedName must not be null; an empty name hides the friend label.
        if (!arraylist.get(position).getsMarkedName().equals("")) {
            vHolder.friendName.setVisibility(View.VISIBLE);
            vHolder.friendName.setText(arraylist.get(position).getsMarkedName());
        } else {
            vHolder.friendName.setVisibility(View.GONE);
        }

        //-----------设置距离
        PrizeData data = arraylist.get(position);

        // Distance is shown only when both prize coordinates and the stored user location are
        // non-empty (the user has no location until a fix came). They must parse as doubles, or
        // Double.valueOf throws.
        if (!TextUtils.isEmpty(data.getsLocationX()) && !TextUtils.isEmpty(data.getsLocationY()) && !TextUtils.isEmpty(UserInfo.getLocationX(app.getApplicationContext()))) {
            double prizeX = Double.valueOf(data.getsLocationX());            //礼物的x坐标
            double prizeY = Double.valueOf(data.getsLocationY());             //礼物的y坐标
            double myX = Double.valueOf(UserInfo.getLocationX(app.getApplicationContext()));     //客户端x坐标
            double myY = Double.valueOf(UserInfo.getLocationY(app.getApplicationContext()));    //客户端y坐标
            double dis = MathUtils.GetShortDistance(prizeX, prizeY, myX, myY);    //单位米
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMaximumFractionDigits(2);    //设置精度两位小数点
            String res = numberFormat.format(dis);
            // Under 500 shows "<500m". From 500 up to 1000 the meters are shown with up to two
            // decimals, e.g. 732.456 gives "732.46m". From 1000 the value is divided by 1000, e.g.
            // 2345.6 gives "2.35km".
            if (dis < 500) {
                vHolder.distance.setText("<500m");
            } else if (dis >= 500 && dis < 1000) {
                vHolder.distance.setText(res + "m");    //单位:米
            } else {
                res = numberFormat.format(dis / 1000);
                vHolder.distance.setText(res + "km");    //单位:千米
            }
        } else {
            // Clears the distance text a recycled row may still carry.
            vHolder.distance.setText("");
        }

        //---------添加提示礼物是是合成状态的时候显示的标志
        if (composeState) {
            // Outside compose mode the marker is hidden whatever the prize's own flag is.
            vHolder.choice.setVisibility(View.VISIBLE);
            if (arraylist.get(position).isComposeState())
                vHolder.choice.setImageResource(R.drawable.storage_frag_compose_ok_on);
            else
                vHolder.choice.setImageResource(R.drawable.storage_frag_compose_flag);
        } else {
            vHolder.choice.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void setArrayList(ArrayList<PrizeData> arraylist) {
        // Does nothing while the list is null, so changeArrayList must run first for the first
        // batch to appear.
        if (this.arraylist != null) {
            this.arraylist.addAll(arraylist);
            notifyDataSetChanged();
        }
    }

    public ArrayList<PrizeData> getArraylist() {
        return arraylist;
    }

    /**
     * A null argument is ignored and the current list stays.
     */
    public void changeArrayList(ArrayList<PrizeData> arraylist) {
        if (arraylist != null) {
            this.arraylist = arraylist;
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the delete flag on every prize; with no list it only notifies.
     */
    public void changeStaus(boolean state) {

        int count = arraylist == null ? 0 : arraylist.size();

        for (int i = 0; i < count; i++) {
            arraylist.get(i).setDel(state);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears every prize's selection before switching mode, so entering or leaving compose mode
     * starts with nothing chosen.
     */
    public void setCompose(boolean state) {
        int count = arraylist == null ? 0 : arraylist.size();
        for (int i = 0; i < count; i++) {
            arraylist.get(i).setComposeState(false);
        }

        composeState = state;
        notifyDataSetChanged();
    }

    /**
     * Marks each prize in the given list, then adopts that list; a null list leaves the adapter's
     * list unchanged and sends no notification.
     */
    public void setAllChoose(boolean state, ArrayList<PrizeData> arraylist) {

        int count = arraylist == null ? 0 : arraylist.size();
        for (int i = 0; i < count; i++) {
            arraylist.get(i).setComposeState(state);
        }

        if (arraylist != null) {
            this.arraylist = arraylist;
            notifyDataSetChanged();
        }
    }

    public boolean getComposeState() {
        return composeState;
    }

    public static class StoragePrizeViewHolder {

        public RelativeLayout prize;
        public ImageView prizeImg;
        public TextView prizeName;
        public TextView prizeTime;
        public ImageView delImg;
        public TextView friendName;
        public ImageView choice;

        public TextView roadName;
        public TextView distance;
    }

}
