/*
 * Builds a card offering an app update with a later button and a now button. Either button hides
 * the card, closes the update notification through UpdateManager and broadcasts the version_update
 * action. Only the now button adds extra_open_gp set to true, so receivers can tell the two
 * choices apart.
 */
package com.jalrilio.applock.card;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.jalrilio.applock.R;
import com.jalrilio.applock.update.UpdateManager;

public class UpdateCard extends BaseCard {
    private LinearLayout mMainView;

    public UpdateCard(Context context) {
        super(context);
    }

    @Override
    public void buildCardView() {
        // The views and both listeners are created only once; later builds keep the same view with
        // its current visibility.
        if(mMainView == null){
            mMainView = (LinearLayout) mInflater.inflate(R.layout.app_card_update, null);
            mMainView.findViewById(R.id.update_later_btn).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMainView.setVisibility(View.GONE);
                            UpdateManager.closeUpdateNotification(mContext);
                            Intent intent = new Intent("com.jalrilio.applock.version_update");
                            mContext.sendBroadcast(intent);
                        }
                    }
            );
            mMainView.findViewById(R.id.update_now_btn).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMainView.setVisibility(View.GONE);
                            UpdateManager.closeUpdateNotification(mContext);
                            Intent intent = new Intent("com.jalrilio.applock.version_update");
                            // This extra is the only difference from the later button's broadcast.
                            intent.putExtra("extra_open_gp", true);
                            mContext.sendBroadcast(intent);
                        }
                    }
            );
        }
    }

    @Override
    public View getCardView() {
        return mMainView;
    }
}
