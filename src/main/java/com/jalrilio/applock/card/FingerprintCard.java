/*
 * A card about fingerprint unlock with two actions. Cancel hides the card with a disappear
 * animation, and enable opens ThemeActivity with the extra "start_flag" set to 1. Unlike the other
 * cards, it finds its layout and views through R constants directly.
 */
package com.jalrilio.applock.card;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrilio.applock.R;
import com.jalrilio.applock.ui.activity.ThemeActivity;

public class FingerprintCard extends BaseCard implements View.OnClickListener {
    private LinearLayout mMainView;
    private TextView mFingerprintCancelTV;
    private Button mFingerprintEnableBtn;

    public FingerprintCard(Context context) {
        super(context);
    }

    @Override
    public void buildCardView() {
        if(mMainView == null){
            mMainView = (LinearLayout)mInflater.inflate(R.layout.app_card_fingerprint, null);
            mFingerprintCancelTV = (TextView)mMainView.findViewById(R.id.txt_fingerprint_cancel);
            mFingerprintEnableBtn = (Button)mMainView.findViewById(R.id.btn_fingerprint_enable);



            mFingerprintCancelTV.setOnClickListener(this);
            mFingerprintEnableBtn.setOnClickListener(this);
        }
    }

    @Override
    public View getCardView() {
        return mMainView;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.txt_fingerprint_cancel:
                // The animation is attached first and the view is then set to GONE, so the view
                // stays in the hierarchy, takes no space, and can be shown again.
                mMainView.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.ssearch_refresh_card_disappear));
                mMainView.setVisibility(View.GONE);
                break;
            case R.id.btn_fingerprint_enable:
                // The "start_flag" key and its value 1 must match what ThemeActivity reads.
                Intent intent = new Intent(mContext, ThemeActivity.class);
                intent.putExtra("start_flag", 1);
                mContext.startActivity(intent);
                break;
        }
    }
}
