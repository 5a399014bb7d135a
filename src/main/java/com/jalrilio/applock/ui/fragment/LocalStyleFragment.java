/*
 * Shows the available lock styles as a grid, marks the one stored under UNLOCK_STYLE, and offers a
 * card that toggles fingerprint unlock. A tap on a tile passes a 500 ms debounce, in which
 * MyHandler resets isFirstClick, and reaches setStyle. setStyle opens the matching style activity
 * for a result and logs an Adjust event. onResume re-reads UNLOCK_STYLE so the check mark follows
 * whatever the style activity saved. The fingerprint card flips the stored preference. When it is
 * turned on and no finger is registered, a dialog appears whose buttons either revert the change
 * or start SpassFingerprint registration.
 */
package com.jalrilio.applock.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.bumptech.glide.Glide;
import com.jalrilio.applock.AppConfig;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.activity.lockstyle.LockCircleStyleActivity;
import com.jalrilio.applock.ui.activity.lockstyle.LockDPictureStyleActivity;
import com.jalrilio.applock.ui.activity.lockstyle.LockGPictureActivity;
import com.jalrilio.applock.ui.activity.lockstyle.LockLPictureStyleActivity;
import com.jalrilio.applock.ui.activity.lockstyle.LockNumberStyleActivity;
import com.jalrilio.applock.ui.activity.lockstyle.LockPPictureStyleActivity;
import com.jalrilio.applock.ui.activity.lockstyle.LockPatternCategoryActivity;
import com.jalrilio.applock.ui.widget.SimpleTagImageView;
import com.jalrilio.applock.util.DeviceUtils;
import com.samsung.android.sdk.pass.SpassFingerprint;

import java.lang.ref.WeakReference;

public class LocalStyleFragment extends Fragment implements View.OnClickListener {

    /**
     * The only message MyHandler acts on; handling it re-enables tile taps.
     */
    private static final int MESSAGE_RESTORE_CLICK = 1;

    public static final String TAG = "LocalStyleFragment";

    /**
     * Request codes that setStyle passes to startActivityForResult, one per style activity.
     */
    public static final int REQUEST_PICK_PATTERN = 1;
    public static final int REQUEST_PICK_CUSTOM = 2;
    public static final int REQUEST_PICK_DIGIT = 3;
    public static final int REQUEST_PICK_DPICTURE = 4;
    public static final int REQUEST_PICK_PPICTURE = 5;
    public static final int REQUEST_PICK_LPICTURE = 6;
    public static final int REQUEST_PICK_CIRCLE = 7;
    public static final int REQUEST_PICK_GPICTURE = 8;

    public static final int FULLSCREEN_AD_STRATEGY_ALWAYS = 1;
    public static final int FULLSCREEN_AD_STRATEGY_ONE_DAY = 2;
    public static final long DEFAULT_PAST_TIME = 0L;

    private Context mContext;
    private BasedSharedPref mBasedSp;
    private AlertDialog mDialog;
    private LayoutInflater mInflater;
    private RelativeLayout mFingerprintCardRL;
    private SwitchCompat mFingerprintSwitch;
    private SpassFingerprint mSpassFingerprint;
    private AppLockerPreference mAppLockerPreference;
    private SharedDbManager mSharedDbManager;
    private GridView mGridView;
    private BackgroundImageAdapter mAdapter;
    /**
     * Grid position of the selected style, parsed from the UNLOCK_STYLE entry in SharedDbManager.
     * The adapter compares each position against it to place the check mark.
     */
    private int unlockStyle;
    private Toolbar mToolbar;

    /**
     * Initial switch state, read once in onCreate; later clicks read the preference directly.
     */
    private boolean isCheckedFingerprint;
    private boolean isShowChangeStyleFullscreenAd;
    private int mChangeStyleFullscreenAdStrategy = FULLSCREEN_AD_STRATEGY_ONE_DAY;
    /**
     * Tap gate for the grid: while true, the next tile tap is accepted.
     */
    private boolean isFirstClick = true;

    private MyHandler mHandler = new MyHandler(LocalStyleFragment.this);

    /**
     * Static and holding only a weak reference, so a delayed message still in the queue does not
     * keep the fragment alive. If the fragment has been collected, the message is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<LocalStyleFragment> mFragment;

        public MyHandler(LocalStyleFragment activity) {
            mFragment = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LocalStyleFragment fragment = mFragment.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MESSAGE_RESTORE_CLICK:
                        fragment.isFirstClick = true;
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        }
    }

    public static LocalStyleFragment newInstance() {
        LocalStyleFragment fragment = new LocalStyleFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context serves the inflater, the intents and Glide; only the dialog
        // builder uses the activity.
        mContext = getActivity().getApplicationContext();
        mBasedSp = BasedSharedPref.getInstance(mContext);
        mSharedDbManager = SharedDbManager.getInstace();
        // The shared manager is initialised here, before the first read of UNLOCK_STYLE below.
        mSharedDbManager.init(LockApplication.getAppContext());
        mInflater = LayoutInflater.from(mContext);
        mAppLockerPreference = new AppLockerPreference(
                LockApplication.getAppContext());
        mSpassFingerprint = new SpassFingerprint(
                LockApplication.getAppContext());
        isCheckedFingerprint = mAppLockerPreference.isFingerprintUnlockEnabled();
        // The stored value must parse as an integer; otherwise Integer.valueOf throws
        // NumberFormatException and onCreate fails.
        unlockStyle = Integer.valueOf(mSharedDbManager.selectSharedPreferences("UNLOCK_STYLE"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_lock_style, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The selection may have changed when a style activity returns, so re-reading and
        // notifying moves the check mark. This is skipped before initView has built the adapter
        // and when the style list is empty.
        if (mAdapter != null && !mAdapter.isEmpty()) {
            unlockStyle = Integer.valueOf(mSharedDbManager.selectSharedPreferences("UNLOCK_STYLE"));
            mAdapter.notifyDataSetChanged();
        }
    }


    private void initView(View view) {

        mGridView = (GridView) view.findViewById(R.id.local_grid_view);
        mGridView.setFocusable(false);
        mAdapter = new BackgroundImageAdapter();
        mGridView.setAdapter(mAdapter);

        mFingerprintCardRL = (RelativeLayout) view
                .findViewById(R.id.rl_fingerprint_card);
        mFingerprintSwitch = (SwitchCompat) view
                .findViewById(R.id.switch_fingerprint);
        // The switch mirrors the preference read in onCreate; clicks go to the card, not to the
        // switch.
        mFingerprintSwitch.setChecked(isCheckedFingerprint);
        mFingerprintCardRL.setOnClickListener(this);
        // The card becomes visible only on devices that DeviceUtils reports as fingerprint
        // capable; otherwise the visibility set in the layout stays.
        if (DeviceUtils.isSupportedFingerprint(mContext)) {
            mFingerprintCardRL.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a grid position to a style activity. The order of the cases must follow
     * AppConfig.LOCK_STYLE, because the adapter passes its own position. Example: position 2 opens
     * LockDPictureStyleActivity with request code REQUEST_PICK_DPICTURE (4). Any position outside
     * 0 to 6 does nothing.
     */
    public void setStyle(int style) {
        switch (style) {
            case 0:
                Intent pintent = new Intent(mContext, LockPatternCategoryActivity.class);
                startActivityForResult(pintent, REQUEST_PICK_PATTERN);
                AdjustEvent pevent = new AdjustEvent("t64sut");
                Adjust.trackEvent(pevent);
                break;
            case 1:
                Intent nintent = new Intent(mContext, LockNumberStyleActivity.class);
                startActivityForResult(nintent, REQUEST_PICK_DIGIT);
                AdjustEvent nevent = new AdjustEvent("joscxd");
                Adjust.trackEvent(nevent);
                break;
            case 2:
                Intent npintent = new Intent(mContext, LockDPictureStyleActivity.class);
                startActivityForResult(npintent, REQUEST_PICK_DPICTURE);
                AdjustEvent npevent = new AdjustEvent("gokooy");
                Adjust.trackEvent(npevent);
                break;
            case 3:
                Intent ppintent = new Intent(mContext, LockPPictureStyleActivity.class);
                startActivityForResult(ppintent, REQUEST_PICK_PPICTURE);
                AdjustEvent ppevent = new AdjustEvent("umdgq2");
                Adjust.trackEvent(ppevent);
                break;
            case 4:
                Intent lpintent = new Intent(mContext, LockLPictureStyleActivity.class);
                startActivityForResult(lpintent, REQUEST_PICK_LPICTURE);
                AdjustEvent lpevent = new AdjustEvent("ylmps4");
                Adjust.trackEvent(lpevent);
                break;
            case 5:
                Intent cpintent = new Intent(mContext, LockCircleStyleActivity.class);
                startActivityForResult(cpintent, REQUEST_PICK_CIRCLE);
                AdjustEvent cpevent = new AdjustEvent("si1b3s");
                Adjust.trackEvent(cpevent);
                break;
            case 6:
                Intent gpintent = new Intent(mContext, LockGPictureActivity.class);
                startActivityForResult(gpintent, REQUEST_PICK_GPICTURE);
                AdjustEvent gpevent = new AdjustEvent("hg0o21");
                Adjust.trackEvent(gpevent);
                break;
            default:
                break;
        }
    }


    private void showEnableFingerprintDialog() {
        // Inflated without a parent because AlertDialog supplies the container, hence the lint
        // suppression. Both buttons route to this fragment's onClick. Each call builds a new
        // dialog and replaces mDialog.
        @SuppressLint("InflateParams") View view = mInflater.inflate(
                R.layout.dialog_layout_fingerprint, null);
        TextView txtCancel = (TextView) view
                .findViewById(R.id.txt_fingerprint_cancel);
        Button btnEnable = (Button) view.findViewById(R.id.btn_fingerprint_enable);
        txtCancel.setOnClickListener(this);
        btnEnable.setOnClickListener(this);
        // The builder takes the activity rather than mContext, so the dialog gets an activity
        // window and theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setView(view);
        mDialog = builder.create();
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_fingerprint_card:
                if (mFingerprintSwitch != null) {
                    // The switch and the preference are both set from the same old value, so they
                    // agree afterwards. For example, a stored false makes the switch checked and
                    // saves true.
                    mFingerprintSwitch.setChecked(!mAppLockerPreference
                            .isFingerprintUnlockEnabled());
                    mAppLockerPreference
                            .saveFingerprintUnlockEnabled(!mAppLockerPreference
                                    .isFingerprintUnlockEnabled());
                    // Every toggle, whether on or off, also sets IS_LOCK_APP to true in
                    // BasedSharedPref.
                    mBasedSp.putBooleanPref("IS_LOCK_APP", true);
                    // The preference is read again after the save, so the dialog appears only when
                    // fingerprint unlock was just turned on and SpassFingerprint reports no
                    // registered finger.
                    if (mAppLockerPreference.isFingerprintUnlockEnabled()) {
                        if (!mSpassFingerprint.hasRegisteredFinger()) {
                            showEnableFingerprintDialog();
                        }
                    }
                }
                break;
            case R.id.txt_fingerprint_cancel:
                if (mDialog != null) {
                    mDialog.dismiss();
                    if (mFingerprintSwitch != null) {
                        // Cancel undoes the enable from the card click by flipping the switch and
                        // the preference back. Closing the dialog any other way skips this path,
                        // and fingerprint unlock stays enabled.
                        mFingerprintSwitch.setChecked(!mAppLockerPreference
                                .isFingerprintUnlockEnabled());
                        mAppLockerPreference
                                .saveFingerprintUnlockEnabled(!mAppLockerPreference
                                        .isFingerprintUnlockEnabled());
                    }
                }
                break;
            case R.id.btn_fingerprint_enable:
                // Starts registration with mRegisterListener and then closes the dialog; the
                // preference stays enabled.
                mSpassFingerprint.registerFinger(getActivity(),
                        mRegisterListener);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Its onFinished takes no action, so the end of registration changes neither the switch nor
     * the preference.
     */
    private SpassFingerprint.RegisterListener mRegisterListener = new SpassFingerprint.RegisterListener() {

        @Override
        public void onFinished() {

        }

    };

    @SuppressLint("NewApi")
    public class BackgroundImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return AppConfig.LOCK_STYLE.length;
        }

        @Override
        public Object getItem(final int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are looked up once per inflated row and reused when the GridView recycles
            // convertView.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.style_grid_item,
                        parent, false);
                holder.bgImage = (SimpleTagImageView) convertView
                        .findViewById(R.id.background_image);
                holder.selectImage = (ImageView) convertView
                        .findViewById(R.id.select_image);
                holder.styleText = (TextView) convertView
                        .findViewById(R.id.style_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The listener is rebound on every call because a recycled view may now show a
            // different position.
            holder.bgImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // ignore repeated taps until the handler restores the flag
                    if (isFirstClick) {
                        isFirstClick = false;
                        // Example: taps at 0 ms and 300 ms open only one activity. A tap after 500
                        // ms, once MESSAGE_RESTORE_CLICK has been handled, is accepted again.
                        mHandler.sendEmptyMessageDelayed(MESSAGE_RESTORE_CLICK, 500);
                        setStyle(position);
                    }
                }
            });
            // Each LOCK_STYLE entry is parsed as a Uri, and Glide loads it into the tile.
            Glide.with(mContext).load(Uri.parse(AppConfig.LOCK_STYLE[position])).into(holder.bgImage);
            // INVISIBLE rather than GONE keeps the tile layout the same whether or not the tile is
            // selected.
            if (unlockStyle == position) {
                holder.selectImage.setVisibility(View.VISIBLE);
            } else {
                holder.selectImage.setVisibility(View.INVISIBLE);
            }
            // LOCK_STYLE_TEXT is indexed by the same position, so it needs at least as many
            // entries as LOCK_STYLE.
            holder.styleText.setText(AppConfig.LOCK_STYLE_TEXT[position]);
            return convertView;
        }

        /**
         * Holds one tile's views and is stored as the row's tag.
         */
        class ViewHolder {
            SimpleTagImageView bgImage;
            ImageView selectImage;
            TextView styleText;
        }
    }
}
