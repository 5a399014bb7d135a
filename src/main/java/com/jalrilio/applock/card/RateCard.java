/*
 * Builds a card whose whole layout area, when tapped, reports an Adjust event, opens the app store
 * through ComUtils and stores is_app_rate as true in shared preferences. The view is inflated only
 * on the first buildCardView call; later calls reuse it and attach the listener again.
 */
package com.jalrilio.applock.card;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.ResourceUtil;

public class RateCard extends BaseCard{
    private RelativeLayout mRateCardRL;

    private LinearLayout mMainView;
    
    private BasedSharedPref mBasedSp;
    
	public RateCard(Context context) {
		super(context);
	}

	@Override
	public void buildCardView() {
		if (mMainView == null) {
			mMainView = (LinearLayout) mInflater.inflate(
					ResourceUtil.getLayoutId(mContext, "app_card_rate"),
					null);
			
			mRateCardRL = (RelativeLayout) mMainView.findViewById(ResourceUtil.getId(mContext, "rate_card_layout"));
		}
		
		// The preferences instance is fetched on every build, before the listener that writes to
		// it is attached.
		mBasedSp = BasedSharedPref.getInstance(LockApplication.getAppContext());
		
		mRateCardRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/** Rate Button Click */
				AdjustEvent adjustEvent = new AdjustEvent("rx1hol");
				Adjust.trackEvent(adjustEvent);
				
				ComUtils.openAppStore(mContext);
				mBasedSp.putBooleanPref("is_app_rate", true);
			}
		});
	}

	@Override
	public View getCardView() {
		return mMainView;
	}
	
}
