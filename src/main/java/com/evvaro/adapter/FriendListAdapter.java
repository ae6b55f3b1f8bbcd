/*
 * Binds a list of friends to rows of R.layout.fragment_friendlist_item inside a HomePageActivity.
 * Each row shows an avatar, a display name, a letter section header and up to five prize
 * thumbnails. getView rebuilds alphaIndexer, the first list index for each sort key, and then
 * binds the row, but it skips all binding while the PullToRefreshView reports that it is
 * refreshing. setArrayList swaps the backing list, and setFriendData replaces one friend, derives
 * its sort key and re-sorts the list; both then redraw. Tapping the name opens FriendInfoAcivity,
 * and tapping the prize table opens FriendPrizeActivity only when a network is available.
 */
package com.evvaro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbelio.main.R;
import com.evvaro.SurpriseApplication;
import com.evvaro.activity.FriendInfoAcivity;
import com.evvaro.activity.FriendPrizeActivity;
import com.evvaro.activity.HomePageActivity;
import com.evvaro.data.FriendAwardData;
import com.evvaro.data.PrizeData;
import com.evvaro.utils.NetworkUtils;
import com.evvaro.utils.PingYinUtils;
import com.evvaro.utils.StringUtil;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.PinYinComparator;
import com.evvaro.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class FriendListAdapter extends MBaseAdapter<ArrayList<FriendAwardData>> {
    private HomePageActivity context;
    private ArrayList<FriendAwardData> friendlist;
    private AnimateFirstDisplayListener listener;
    private PullToRefreshView pullView;
    /**
     * Maps each sort key to the index of the first row in its group, so a caller can jump to a
     * letter; entries are only added or overwritten here, never removed.
     */
    public HashMap<String, Integer> alphaIndexer;
    private SurpriseApplication app;

    /**
     * The context must be a HomePageActivity: it is cast here, and getView later reads image
     * options from its app field, so any other Context throws ClassCastException.
     */
    public FriendListAdapter(Context context,
            ArrayList<FriendAwardData> friendlist, PullToRefreshView pullView) {
        super();
        this.context = (HomePageActivity) context;
        this.friendlist = friendlist;
        this.pullView = pullView;
        this.listener = new AnimateFirstDisplayListener();
        alphaIndexer = new HashMap<String, Integer>();
        app = (SurpriseApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return friendlist.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FriendAwardViewHolder holder;
        if (convertView == null) {
            holder = new FriendAwardViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.fragment_friendlist_item, parent, false);
            holder.friend_name = (TextView) convertView
                    .findViewById(R.id.friend_name);

            holder.noneAward = (TextView) convertView
                    .findViewById(R.id.none_award);
            holder.firend_avatar = (ImageView) convertView
                    .findViewById(R.id.friend_avatar);

            holder.firend_award1 = (ImageView) convertView
                    .findViewById(R.id.friend_award1);
            holder.firend_award2 = (ImageView) convertView
                    .findViewById(R.id.friend_award2);
            holder.firend_award3 = (ImageView) convertView
                    .findViewById(R.id.friend_award3);
            holder.firend_award4 = (ImageView) convertView
                    .findViewById(R.id.friend_award4);
            holder.firend_award5 = (ImageView) convertView
                    .findViewById(R.id.friend_award5);
            holder.name_layout = (RelativeLayout) convertView
                    .findViewById(R.id.frag_friend_name);
            holder.friend_award_tablayout = (TableLayout) convertView
                    .findViewById(R.id.friend_award_tablayout);

            holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
            // Records the header's inflated height once, because the branch below changes the same
            // LayoutParams on recycled rows and needs the full value to restore it.
            holder.alphaHight = holder.alpha.getLayoutParams().height;
            convertView.setTag(holder);
        } else {
            holder = (FriendListAdapter.FriendAwardViewHolder) convertView
                    .getTag();
        }
        ImageLoader imageloader = ImageLoader.getInstance();
        // Everything down to the return runs only when the pull view is not refreshing; during a
        // refresh the row comes back either as just inflated or as it was last bound.
        if (!pullView.getRefreshFlag()) {
            // Runs again on every row bind. A key is recorded only where it differs from the
            // previous row's key, so keys [A, A, B] give A→0 and B→2; if a key appears in two
            // separate runs, the later run's index wins.
            for (int i = 0; i < friendlist.size(); i++) {
                String currentStr = friendlist.get(i).getSortKey();
                String previousStr = (i - 1) >= 0 ? friendlist.get(i - 1)
                        .getSortKey() : " ";
                if (!previousStr.equals(currentStr)) {
                    alphaIndexer.put(currentStr, i);
                }
            }
        // Reset before binding because a recycled row may still show the no-prize label from a
        // friend with no awards.
        holder.noneAward.setVisibility(View.GONE);
        final FriendAwardData friendData = friendlist.get(position);
        String currentStr = friendData.getSortKey();
        String previousStr = (position - 1) >= 0 ? friendlist
                .get(position - 1).getSortKey() : " ";
        // A row that starts a new sort-key group shows the header at full height, with the
        // catch-all key "●" shown as a blank. Other rows keep the header view but shrink it to 35%
        // of that height and clear its text; for example, 60 px becomes 21 px after int
        // truncation.
        if (!previousStr.equals(currentStr)) {
            ViewGroup.LayoutParams layoutParams = holder.alpha
                    .getLayoutParams();
            layoutParams.height = holder.alphaHight;
            holder.alpha.setVisibility(View.VISIBLE);
            holder.alpha.setText(currentStr.equals("●") ? " "
                    : currentStr);
        } else {
            ViewGroup.LayoutParams layoutParams = holder.alpha
                    .getLayoutParams();
            layoutParams.height = (int) (holder.alphaHight * 0.35);
            holder.alpha.setText("");
        }
        // The avatar uses the activity app's imgoptions, while prize thumbnails below use its
        // options.
        imageloader.displayImage(friendData.getImgAvatar(),
                holder.firend_avatar, context.app.imgoptions, listener);

        // The shown name is the marked name, or the nickname when the marked name is blank. The
        // contact name found by telephone is added in parentheses unless it is empty or identical;
        // for example, nickname Li with local name Ming gives Li(Ming).
        String markNameString = friendData.getsMarkedName();
        String localName=StringUtil.getLocalName(context, friendData.getsTelephone());
        if ("".equals(markNameString.trim())) {
            if (localName.equals("")||friendData.getsNickName().equals(localName)) {
                holder.friend_name.setText(friendData.getsNickName());
            } else {
                holder.friend_name.setText(friendData.getsNickName()+"("+localName+")");
            }
        } else {
            if (localName.equals("")||markNameString.equals(localName)) {
                holder.friend_name.setText(markNameString);
            } else {
                holder.friend_name.setText(markNameString+"("+localName+")");
            }
        }

        // All five thumbnail slots are hidden first, so a recycled row never keeps thumbnails from
        // a friend with more prizes. The table itself is shown again because the no-prize branch
        // hides it.
        holder.friend_award_tablayout.setVisibility(View.VISIBLE);
        holder.firend_award1.setVisibility(View.INVISIBLE);
        holder.firend_award2.setVisibility(View.INVISIBLE);
        holder.firend_award3.setVisibility(View.INVISIBLE);
        holder.firend_award4.setVisibility(View.INVISIBLE);
        holder.firend_award5.setVisibility(View.INVISIBLE);

        // Listeners are reattached on each bind so they capture this row's position; the friend is
        // read from the list again at click time.
        holder.name_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FriendInfoAcivity.class);
                FriendAwardData friend = friendlist.get(position);
                intent.putExtra("friend", friend);
                context.startActivity(intent);

            }
        });

        holder.friend_award_tablayout
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Without a network, only a short toast asking for a working connection
                        // appears and no activity starts.
                        if (NetworkUtils.hasNetwork(context)) {
                            Intent intent = new Intent(context,
                                    FriendPrizeActivity.class);
                            intent.putExtra("friendID", friendlist
                                    .get(position).getsFriendID());
                            intent.putExtra("city",
                                    UserInfo.getCity(context));

                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context,
                                    "请保证网络通畅", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        ArrayList<PrizeData> arrayList = friendData.getsAwards();
        if (arrayList != null&&arrayList.size()>0) {

            // At most five prizes are shown: with seven, only indices 0 to 4 are bound, and the
            // switch maps index i to slot i+1.
            int length=arrayList.size()>5?5:arrayList.size();
            for (int i = 0; i < length; i++) {

                String urlString = arrayList.get(i).getImgThumbImage();
                // A blank thumbnail URL is replaced by the literal "sys" before it goes to the
                // image loader.
                if("".equals(urlString.trim())){
                    urlString="sys";
                }
                switch (i) {
                case 0:
                    holder.firend_award1.setVisibility(View.VISIBLE);
                    imageloader.displayImage(urlString,
                            holder.firend_award1, context.app.options,
                            listener);
                    break;
                case 1:
                    holder.firend_award2.setVisibility(View.VISIBLE);
                    imageloader.displayImage(urlString,
                            holder.firend_award2, context.app.options,
                            listener);
                    break;
                case 2:
                    holder.firend_award3.setVisibility(View.VISIBLE);
                    imageloader.displayImage(urlString,
                            holder.firend_award3, context.app.options,
                            listener);
                    break;
                case 3:
                    holder.firend_award4.setVisibility(View.VISIBLE);
                    imageloader.displayImage(urlString,
                            holder.firend_award4, context.app.options,
                            listener);
                    break;
                case 4:
                    holder.firend_award5.setVisibility(View.VISIBLE);
                    imageloader.displayImage(urlString,
                            holder.firend_award5, context.app.options,
                            listener);
                    break;
                default:
                    break;
                }

            }
        } else {
            // A null or empty prize list hides the table and shows the no-prize label instead.
            holder.noneAward.setVisibility(View.VISIBLE);
            holder.friend_award_tablayout.setVisibility(View.GONE);

        }
    }
        return convertView;
    }

    /**
     * A null list is ignored and the current one kept; otherwise the new list is held by
     * reference, not copied, and the view redraws.
     */
    public void setArrayList(ArrayList<FriendAwardData> arrayList) {
        if (arrayList != null) {
            this.friendlist = arrayList;
            notifyDataSetChanged();
        }
    }

    /**
     * Derives the sort key from the initials of the marked name. matches requires the whole result
     * to be exactly one uppercase letter, so a result such as "AB" or "" becomes "●". The friend
     * then replaces the entry at showPosition, and an out-of-range index throws from
     * ArrayList.set. The whole list is re-sorted with PinYinComparator so that section headers and
     * alphaIndexer stay grouped.
     */
    public void setFriendData(int showPosition, FriendAwardData friendInfo) {
            String sortKey = PingYinUtils.getSimpleCharsOfStringByTrim(friendInfo
                    .getsMarkedName());
            if (sortKey.matches("[A-Z]")) {
                friendInfo.setSortKey(sortKey);
            } else {
                friendInfo.setSortKey("●");
            }
            friendlist.set(showPosition, friendInfo);
        Collections.sort(friendlist, new PinYinComparator());
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip findViewById; alphaHight is the
     * header's full height captured at inflation.
     */
    public static class FriendAwardViewHolder {
        ImageView firend_avatar;
        ImageView firend_award1;
        ImageView firend_award2;
        ImageView firend_award3;
        ImageView firend_award4;
        ImageView firend_award5;
        RelativeLayout name_layout;
        TableLayout friend_award_tablayout;
        public TextView friend_name;
        public TextView noneAward;
        private TextView alpha;
        int alphaHight;
    }

    /**
     * Fades an image in over 500 ms each time a load completes with a bitmap; a null bitmap leaves
     * the view untouched.
     */
    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                FadeInBitmapDisplayer.animate(imageView, 500);
            }
        }
    }
}
