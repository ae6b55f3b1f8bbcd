/*
 * Pages through full-size prize detail images in a ViewPager. setData swaps the list of image
 * addresses and refreshes. instantiateItem inflates a page, starts an asynchronous load with a
 * progress spinner, adds the page to the pager and returns the page view itself as its key.
 * isViewFromObject and destroyItem both rely on that key being the page view.
 */
package com.evvaro.adapter;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evbelio.main.R;
import com.evvaro.SurpriseApplication;
import com.evvaro.activity.PrizeDetailImagesActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class DetailImagePagerAdapter extends PagerAdapter {
    private SurpriseApplication app;
    private LayoutInflater mLayoutInflate;
    private ArrayList<String> imgList;
    private PrizeDetailImagesActivity activity;
    public DetailImagePagerAdapter(PrizeDetailImagesActivity context) {
        this.activity = context;
        // The application object supplies the shared display options used for every page.
        app = (SurpriseApplication) context.getApplication();
        this.mLayoutInflate = LayoutInflater.from(activity);
    }
    
    /**
     * Replaces the list reference and redraws; passing null empties the pager because getCount
     * then returns zero.
     */
    public void setData(ArrayList<String> imgList){
        this.imgList = imgList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imgList==null?0:imgList.size();
    }
    
    @Override
    public Object instantiateItem(View container, int position) {
        View imageLayout = mLayoutInflate.inflate(R.layout.item_picture_image, null);
        final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.item_picture_pagerimage);
        final ProgressBar progressBar = (ProgressBar)imageLayout.findViewById(R.id.item_picture_loading);
        // The spinner is shown when loading starts and hidden on failure or completion; on
        // cancellation it is left as it is.
        ImageLoader.getInstance().displayImage(imgList.get(position), imageView, app.options, new ImageLoadingListener() {
            
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
            }
            
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
            }
            
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        ((ViewPager) container).addView(imageLayout, 0);
        // The page view doubles as the key object, which is why isViewFromObject compares the view
        // with it directly.
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
