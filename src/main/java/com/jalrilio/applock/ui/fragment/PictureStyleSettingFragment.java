/*
 * Shows the style settings page for a picture lock and forwards each change to the hosting
 * PictureStyleBaseActivity, which must be that type because onCreate casts getActivity() to it.
 * newInstance stores the starting values in static fields, which every instance shares, and
 * onViewCreated later reads them to hide rows by unlock style and preset the switches and seek
 * bars. Tapping a row flips its switch, and flipping a switch directly reaches onCheckedChanged;
 * both paths call the activity's showDigitNum, showShadow or showBorder. The two seek bar
 * listeners send alpha and scale values to the activity while the user drags and once more on
 * release.
 */
package com.jalrilio.applock.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.jalrilio.applock.R;
import com.jalrilio.applock.ui.activity.PictureStyleBaseActivity;
import com.jalrilio.applock.ui.widget.dsb.DiscreteSeekBar;

/**
 * 图片锁的样式设置
 */
public class PictureStyleSettingFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private PictureStyleBaseActivity mPictureStyleActivity;
    /**
     * Static, so the values given to the latest newInstance call are what any later onViewCreated
     * shows.
     */
    private static boolean mShowDigit;
    private static boolean mShowShadow;
    private static boolean mShowBorder;
    private static int mBorderAlph;
    private static int mUnLockStyle;
    private SwitchCompat digitShowCB;
    private SwitchCompat shadowShowCB;
    private SwitchCompat borderShowCB;
    private DiscreteSeekBar borderAlphSB;
    private DiscreteSeekBar pictureScaleSB;
    private static float mPictureScale;

    /**
     * Only fills the shared static fields and returns a fragment without arguments; showAnimation
     * is not stored.
     */
    public static PictureStyleSettingFragment newInstance(boolean showDigit, boolean showShadow,
                                                          boolean showBorder, int borderAlph,
                                                          int unLockStyle, boolean showAnimation, float scale) {
        PictureStyleSettingFragment mFragment = new PictureStyleSettingFragment();
        mShowDigit = showDigit;
        mShowShadow = showShadow;
        mShowBorder = showBorder;
        mBorderAlph = borderAlph;
        mUnLockStyle = unLockStyle;
        mPictureScale = scale;
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the whole fragment lifetime and used by every click, switch and seek bar
        // callback.
        mPictureStyleActivity = (PictureStyleBaseActivity) getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_picture_style_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Style 3 hides only the digit row; styles 7 and 10 also hide the scale and shadow rows.
        // Only the default case gives the digit and shadow rows click listeners, so under style 3
        // the shadow row changes only through its own switch.
        switch (mUnLockStyle){
            case 3:
                view.findViewById(R.id.number_switch).setVisibility(View.GONE);
                break;
            case 7:
            case 10:
                view.findViewById(R.id.scale_layout).setVisibility(View.GONE);
                view.findViewById(R.id.number_switch).setVisibility(View.GONE);
                view.findViewById(R.id.shadow_switch).setVisibility(View.GONE);
                break;
            default:
                view.findViewById(R.id.number_switch).setOnClickListener(this);
                view.findViewById(R.id.shadow_switch).setOnClickListener(this);
                break;
        }
        // The border row is wired for every style.
        view.findViewById(R.id.border_switch).setOnClickListener(this);

        digitShowCB = (SwitchCompat) view.findViewById(R.id.show_digit);
        digitShowCB.setChecked(mShowDigit);
        digitShowCB.setOnCheckedChangeListener(this);

        shadowShowCB = (SwitchCompat) view.findViewById(R.id.show_shadow);
        shadowShowCB.setChecked(mShowShadow);
        shadowShowCB.setOnCheckedChangeListener(this);

        borderShowCB = (SwitchCompat) view.findViewById(R.id.show_border);
        borderShowCB.setChecked(mShowBorder);
        borderShowCB.setOnCheckedChangeListener(this);

        borderAlphSB = (DiscreteSeekBar) view.findViewById(R.id.border_alph);
        borderAlphSB.setOnProgressChangeListener(new CustomeBorderAlphChangeListener());
        // Maps stored alpha 55..255 to progress 0..200; a stored alpha of 155 becomes progress
        // 100.
        borderAlphSB.setMax(200);//进度范围0-200,取值时加上55
        borderAlphSB.setProgress(mBorderAlph - 55);
        // The alpha bar can only be dragged while the border is shown.
        borderAlphSB.setEnabled(mShowBorder);

        pictureScaleSB = (DiscreteSeekBar) view.findViewById(R.id.scale);
        pictureScaleSB.setOnProgressChangeListener(new CustomePictureScaleChangeListener());
        // Maps scale 0.70..1.30 to progress 0..60; a scale of 1.0 gives (int)(100.0) - 70 = 30,
        // and the cast truncates any fraction.
        pictureScaleSB.setMax(60);//进度范围0-60,取值时加上70
        pictureScaleSB.setProgress((int)(mPictureScale*100) - 70);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.number_switch:
                digitShowCB.setChecked(!digitShowCB.isChecked());
                mPictureStyleActivity.showDigitNum(digitShowCB.isChecked());
                break;
            case R.id.shadow_switch:
                shadowShowCB.setChecked(!shadowShowCB.isChecked());
                mPictureStyleActivity.showShadow(shadowShowCB.isChecked());
                break;
            case R.id.border_switch:
                // The new border state is taken from the current switch and stored in the shared
                // static field before the switch and the alpha bar are updated.
                mShowBorder = !borderShowCB.isChecked();
                borderShowCB.setChecked(mShowBorder);
                borderAlphSB.setEnabled(mShowBorder);
                mPictureStyleActivity.showBorder(mShowBorder);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.show_digit:
                mPictureStyleActivity.showDigitNum(isChecked);
                break;
            case R.id.show_shadow:
                mPictureStyleActivity.showShadow(isChecked);
                break;
            case R.id.show_border:
                // Keeps the shared field in step when the border switch itself is flipped.
                mShowBorder = isChecked;
                borderAlphSB.setEnabled(isChecked);
                mPictureStyleActivity.showBorder(isChecked);
                break;
            default:
                break;
        }
    }

    private void setPictureScale(int progress) {
        // Reverses the mapping from onViewCreated: progress 30 gives (30 + 70) / 100f = 1.0f.
        mPictureStyleActivity.setPictureScale((progress + 70) / 100f);
    }

    /**
     * Progress 100 sends alpha 155; anything above 200 is clamped to 255.
     */
    private void setBorderAlph(int progress) {
        //进度范围0-200,加上55得到透明度
        if(progress > 200)
            mPictureStyleActivity.setBorderAlph(255);
        else
            mPictureStyleActivity.setBorderAlph(progress + 55);
    }


    /**
     * Throttles live border previews: during a drag the activity gets a new alpha only when
     * progress has moved more than 50 steps from the last value sent, and the final value is sent
     * on release.
     */
    private class CustomeBorderAlphChangeListener implements DiscreteSeekBar.OnProgressChangeListener {

        private boolean isStartTrackingTouch = false;
        private boolean isChanged = false;
        int oldProgress;
        int newProgress;

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
            // Changes outside a drag, such as setProgress in onViewCreated, are ignored here.
            if (isStartTrackingTouch) {
                newProgress = progress;
                isChanged = true;
                // oldProgress starts at 0 rather than the initial progress, so the first drag
                // sends once progress passes 50; from 0 to 60 it sends 51 and then sends 60 on
                // release.
                if (Math.abs(newProgress - oldProgress) > 50) {
                    oldProgress = newProgress;
                    setBorderAlph(progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            isStartTrackingTouch = true;
        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            isStartTrackingTouch = false;
            // Resets the baseline so the next drag compares against the value just applied.
            oldProgress = newProgress;
            if (isChanged) {
                isChanged = false;
                setBorderAlph(newProgress);
            }
        }
    }

    /**
     * Same throttling as the border listener, with a threshold of 10 steps because the scale range
     * is only 0..60.
     */
    private class CustomePictureScaleChangeListener implements DiscreteSeekBar.OnProgressChangeListener {

        private boolean isStartTrackingTouch = false;
        private boolean isChanged = false;
        int oldProgress;
        int newProgress;

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
            if (isStartTrackingTouch) {
                newProgress = progress;
                isChanged = true;
                // Dragging from 30 to 45 sends at 41, the first value more than 10 away from the
                // baseline of 0.
                if (Math.abs(newProgress - oldProgress) > 10) {
                    oldProgress = newProgress;
                    setPictureScale(progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            isStartTrackingTouch = true;
        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            isStartTrackingTouch = false;
            oldProgress = newProgress;
            if (isChanged) {
                isChanged = false;
                setPictureScale(newProgress);
            }
        }
    }

}
