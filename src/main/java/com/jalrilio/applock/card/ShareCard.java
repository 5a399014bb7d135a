/*
 * Builds a card that, when tapped, opens a share dialog pinned to the bottom of the screen and
 * records an Adjust analytics event. buildCardView inflates the card once and registers the card
 * itself as the click listener. onClick acts only on the share layout's id.
 */
package com.jalrilio.applock.card;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.jalrilio.applock.R;
import com.jalrilio.applock.ui.GlobalSize;
import com.jalrilio.applock.util.ResourceUtil;

public class ShareCard extends BaseCard implements View.OnClickListener{

    private LinearLayout mMainView;
    private RelativeLayout mShareLayout;
    private Dialog mShareDialog;
    private GlobalSize mGlobalSize;

    public ShareCard(Context context) {
        super(context);
    }

    @Override
    public void buildCardView() {
        // GlobalSize is fetched on every build, and onClick reads its screen width to size the
        // dialog.
        mGlobalSize = GlobalSize.getInstance();
        if (mMainView == null){
            mMainView = (LinearLayout) mInflater.inflate(ResourceUtil.getLayoutId(mContext, "app_card_share"), null);
            mShareLayout = (RelativeLayout) mMainView.findViewById(ResourceUtil.getId(mContext, "share_card_layout"));
            mShareLayout.setOnClickListener(this);
        }
    }

    @Override
    public View getCardView() {
        return mMainView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_card_layout:
                // A new view and a new dialog are created on each tap, and mShareDialog then
                // refers to the newest dialog.
                View shareDialogView = mInflater.inflate(ResourceUtil.getLayoutId(mContext, "dialog_layout_share"), null);
                mShareDialog = new Dialog(mContext, R.style.share_dialog);
                mShareDialog.setContentView(shareDialogView);
                Window window = mShareDialog.getWindow();
                // The window attributes are read, their width is set to the full screen width, and
                // setAttributes applies them after gravity, animation style and a transparent
                // background are set.
                WindowManager.LayoutParams windowparams = window.getAttributes();
                window.setGravity(Gravity.BOTTOM);
                windowparams.width = mGlobalSize.sScreenWidth;
                window.setWindowAnimations(R.style.AnimationDialog);
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setAttributes(windowparams);
                if (mShareDialog != null) {
                    mShareDialog.show();
                }
                // Each tap that opens the dialog sends one Adjust event.
                AdjustEvent event = new AdjustEvent("ADJUST_EVENT_TOKEN");
                Adjust.trackEvent(event);
                break;

            default:
                break;
        }
    }
}
