/*
 * Shows one native ad in a card. The layout is inflated once, then a delayed task fills the title,
 * description, cover and icon from the ad held by LockApplication's shared PolymerAppTabAd and
 * registers the card view with it. When no ad is available, the card is hidden. Because BaseCard's
 * constructor calls buildCardView, the delay starts as soon as the card is constructed.
 */
package com.jalrilio.applock.card;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.util.ResourceUtil;
import com.jalrilio.applock.util.ads.PolymerAppTabAd;
import com.pingstart.adsdk.model.Ad;

public class AdCard extends BaseCard{

    private LinearLayout mMainView;
    private TextView mAdContentTV;
    private TextView mAdTitleTV;
    private ImageView mAdImageIV;
    private ImageView mAdLogoIV;

    private PolymerAppTabAd mPolymerAppTabAd;
    private Ad mPolymerAd;

    public AdCard(Context context) {
        super(context);

    }

    @Override
    public void buildCardView() {
        if(mMainView == null){
            mMainView = (LinearLayout)mInflater.inflate(ResourceUtil.getLayoutId(mContext, "app_card_ad"), null);
            mAdImageIV = (ImageView)mMainView.findViewById(ResourceUtil.getId(mContext, "img_ad"));
            mAdLogoIV = (ImageView)mMainView.findViewById(ResourceUtil.getId(mContext, "img_ad_logo"));
            mAdTitleTV = (TextView)mMainView.findViewById(ResourceUtil.getId(mContext, "txt_ad_title"));
            mAdContentTV = (TextView)mMainView.findViewById(ResourceUtil.getId(mContext, "txt_ad_content"));
            // The Handler binds to the constructing thread's looper, and the ad is filled 5000 ms
            // later. Until then the card shows the inflated layout without ad content.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAd();
                }
            }, 5000);

        }
    }

    @Override
    public View getCardView() {
        return mMainView;
    }

    private void setAd(){
        mPolymerAppTabAd = LockApplication.mPolymerAppTabAd;
        mPolymerAd = mPolymerAppTabAd.getPolymer();
        // The ad is asked for only when the delay ends, so an ad that loads during those 5 seconds
        // is still shown.
        if(mPolymerAd != null){
            // Any failure while filling the card, including an OutOfMemoryError from image
            // loading, is swallowed, so the card keeps whatever visibility it had.
            try{
                mAdTitleTV.setText(mPolymerAd.getTitle());
                mAdContentTV.setText(mPolymerAd.getDescription());
                mPolymerAd.displayCoverImage(mAdImageIV);
                mPolymerAd.displayIcon(mAdLogoIV);
                // Registration happens after all fields are filled, and the card is made visible
                // only after it.
                mPolymerAppTabAd.registerPolymer(mMainView);
                mMainView.setVisibility(View.VISIBLE);
            }catch (OutOfMemoryError ignored) {}catch(Exception ignored){}
        }else{
            mMainView.setVisibility(View.GONE);
        }
    }
}
