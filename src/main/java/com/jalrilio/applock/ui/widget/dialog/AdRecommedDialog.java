/*
 * Shows one native ad in a dialog whose layout depends on the style given at construction: style 0
 * uses the native layout without a logo, and style 1 uses the interstitial layout with a logo
 * icon. The caller hands over the ad and its manager through setAd before showing. onShow then
 * fills in the title, description, call-to-action and cover image, and registers the ad layout
 * with the manager. With type 0 the dialog becomes non-cancelable and listens for ad open and
 * click, dismissing itself on either. Dismissal recycles the image cache, fires a one-shot refresh
 * listener and unregisters the ad view.
 */
package com.jalrilio.applock.ui.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrilio.applock.R;
import com.jalrilio.applock.ui.activity.WeakRefOuterHandler;
import com.jalrilio.applock.util.ads.PolymerManagerUtils;
import com.pingstart.adsdk.model.Ad;

import java.lang.ref.WeakReference;

public class AdRecommedDialog extends AlertDialog
        implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener,
        PolymerManagerUtils.OnAdsItemClickListner {

    /**
     * Message code the handler matches to run closeAd; only onAdsOpen posts it, through the
     * private handler.
     */
    private static final int MSG_CLOSE_AD = 131073;

    /**
     * Created in onCreate, so ad callbacks that post to it must arrive after the dialog is
     * created.
     */
    private MainHandler mHandler;

    private ImageView mAdImage;

    private ImageView mAdClose;

    private PolymerManagerUtils mPolymerManagerUtils;

    private LinearLayout mAdLayout;

    private Ad mPolymer;

    private TextView mAdTitle;

    private TextView mAdContent;

    private Button mAdButton;

    private ImageView mAdLogoImage;

    /**
     * Set through setAd; 0 makes the dialog non-cancelable and registers it as the ad's click
     * listener.
     */
    private int mType;

    private RefreshAdListener mRefreshAdListener;

    /**
     * True only for style 1, whose layout carries a logo view; for style 0 mAdLogoImage stays
     * null.
     */
    private boolean isShowLogo;

    /**
     * Layout selector read in onCreate: 0 picks the native layout, 1 the interstitial one, and
     * only these two select a layout.
     */
    private int mAdStyle;

    public AdRecommedDialog(Context context, int style) {
        this(context, R.style.Theme_Custom_Dialog, style);
        mAdStyle = style;
    }

    public AdRecommedDialog(Context context, int themeResId, int style) {
        super(context, themeResId);
        mAdStyle = style;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switch (mAdStyle) {
            case 0:
                setContentView(R.layout.layout_native_ad_dialog);
                isShowLogo = false;
                break;
            case 1:
                setContentView(R.layout.layout_interstitial_ad_dialog);
                isShowLogo = true;
                break;
        }
        mHandler = new MainHandler(this);
        init();
    }

    private void init() {
        setOnDismissListener(this);
        setOnShowListener(this);

        mAdLayout = (LinearLayout) findViewById(R.id.layout_ad);
        mAdImage = (ImageView) findViewById(R.id.ad_image);
        mAdClose = (ImageView) findViewById(R.id.ad_close);
        mAdTitle = (TextView) findViewById(R.id.title);
        mAdContent = (TextView) findViewById(R.id.content);
        mAdButton = (Button) findViewById(R.id.button_apply);

        // adjust button text
        mAdButton.setText(R.string.adbutton_text);

        // Only the interstitial layout is searched for a logo, and showAd checks the same flag
        // before drawing into it.
        if (isShowLogo) {
            mAdLogoImage = (ImageView) findViewById(R.id.logo);
        }

        // Dismisses and detaches the ad view from its manager; the null check covers a dialog
        // shown without setAd.
        mAdClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(mPolymerManagerUtils != null) {
                    mPolymerManagerUtils.unregisterNativeView();
                }
            }
        });
    }

    /**
     * Must be called before show, because onShow reads all three values; type 0 is the only value
     * with its own handling.
     */
    public void setAd(PolymerManagerUtils polymerManagerUtils, Ad polymer, int type) {
        mPolymerManagerUtils = polymerManagerUtils;
        mPolymer = polymer;
        mType = type;
    }

    /**
     * Shared by onDismiss and the MSG_CLOSE_AD message; it does nothing when no manager was set.
     */
    private void closeAd() {
        if (mPolymerManagerUtils != null) {
            mPolymerManagerUtils.unregisterNativeView(); // after ad open, unregister
        }
    }


    @Override
    public void onShow(DialogInterface dialog) {
        // Type 0 blocks back-press and outside-touch cancel, leaving the close icon or an ad
        // action as the ways out.
        if (mType == 0) {
            setCancelable(false);
        }
        showAd();
    }

    @Override
    public void onAdsOpen() {
        // Unregistering is posted through the handler rather than done inline, while the dismiss
        // below runs at once if the dialog is still on screen.
        mHandler.sendEmptyMessage(MSG_CLOSE_AD);
        if (AdRecommedDialog.this != null && isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onAdsClick() {
        if (AdRecommedDialog.this != null && isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onAdsError() {

    }

    @Override
    public void onAdsLoadSuccess(Ad ad) {

    }

    /**
     * Any exception or OutOfMemoryError while binding, such as a null ad when setAd was skipped,
     * is swallowed and leaves the views as inflated.
     */
    private void showAd() {
        try {
            mAdTitle.setText(mPolymer.getTitle());
            mAdContent.setText(mPolymer.getDescription());
            mAdButton.setText(mPolymer.getAdCallToAction()); // adjust button text
            mAdImage.setVisibility(View.VISIBLE);
            mAdImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mPolymer.displayCoverImage(mAdImage);

            if (isShowLogo) {
                mPolymer.displayIcon(mAdLogoImage);
            }

            // Only type 0 receives open and click callbacks, so only that type closes itself when
            // the ad is used.
            if (mType == 0) {
                mPolymerManagerUtils.setOnAdsItemClickListner(this);
            }
            mPolymerManagerUtils.registerPolymer(mAdLayout);
        } catch (Exception | OutOfMemoryError e) {
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mAdImage != null) {
            mAdImage.setVisibility(View.GONE);
            // After hiding the image, recycles any drawing-cache bitmap it holds.
            Bitmap bitmap = mAdImage.getDrawingCache();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        // The refresh listener fires at most once: it is cleared after the call, so a later
        // dismiss needs setRefreshAdListener again.
        if (mRefreshAdListener != null) {
            mRefreshAdListener.onRefreshAd();
            mRefreshAdListener = null;
        }

        closeAd();
    }


    /**
     * Holds the dialog weakly so queued messages don't keep it alive; once the dialog is
     * collected, a message does nothing.
     */
    public static class MainHandler extends WeakRefOuterHandler {
        WeakReference<Object> mObjectReference;

        public MainHandler(Object object) {
            super(object);
            mObjectReference = new WeakReference<>(object);
        }

        @Override
        protected void handleMessage(final Object obj, final Message msg) {
            Object object = mObjectReference.get();
            if (object != null) {
                switch (msg.what) {
                    case MSG_CLOSE_AD:
                        ((AdRecommedDialog) object).closeAd();
                        break;
                }
            }
        }
    }

    /**
     * The callback runs on the next dismiss only.
     */
    public void setRefreshAdListener(RefreshAdListener refreshAdListener) {
        mRefreshAdListener = refreshAdListener;
    }

    public interface RefreshAdListener {

        void onRefreshAd();
    }

}
