/*
 * Fills a hot-word panel inside a given view with three rows of two tappable text tiles.
 * bindHotWord either draws a fresh random set of six words from a BaseHotWord or reuses the
 * previous set. That set is kept in a static field, so every adapter shares it; when no usable set
 * exists, an error row is shown instead. Each tile gets a title, a width weight from the title's
 * length and a background colour from AppConfig. A tap records an Adjust event and opens the
 * word's URL with an ACTION_VIEW intent.
 */
package com.jalrilio.applock.ads.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.bumptech.glide.Glide;
import com.jalrilio.applock.AppConfig;
import com.jalrilio.applock.R;

import java.util.Random;

public class HotWordAdapter {

    /**
     * Number of words drawn and shown; randomHotWordInfo returns null when fewer are available.
     */
    public static final int HOT_WORD_SIZE = 6;
    private static final int HOT_WORD_TEXT_LEFT = 1;
    private static final int HOT_WORD_TEXT_RIGHT = 2;
    private LayoutInflater mInflater;
    private Context mContext;
    private View mLayout;
    /**
     * Static, so the last drawn selection outlives the adapter instance and is redrawn when
     * isRandomHotWord is false.
     */
    private static SparseArray<HotWordInfo> mHotWordInfo = null;

    public HotWordAdapter(Context context, View view) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mLayout = view;
    }

    /**
     * Pass isRandomHotWord true to draw a new selection from hotWord; with false the stored
     * selection is redrawn and hotWord is not read.
     */
    public void notifyDatasetChanged(BaseHotWord hotWord, boolean isRandomHotWord) {
        bindHotWord(mLayout, hotWord, isRandomHotWord);
    }

    private void bindHotWordImage(LinearLayout linearLayout, ImageView imageForWord,
            TextView titleForWord, final HotWordInfo hotWord) {
        // Glide loads the image asynchronously into imageForWord.
        Glide.with(mContext).load(hotWord.getImageUrl()).into(imageForWord);
        titleForWord.setText(hotWord.getTitle());
        linearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openBrowser(hotWord.getWordUrl());
            }
        });
    }

    private void bindHotWordText(RelativeLayout relativeLayout, TextView titleForText,
            final HotWordInfo hotWord, int isLeft) {
        titleForText.setText(hotWord.getTitle());
        
        // Shorter titles get larger weights: "abc" gives 1/3 ≈ 0.33 and "abcdef" gives 1/6. An
        // empty title gets 1.0 to avoid dividing by zero.
        float weight;
        if(hotWord.getTitle().length()>0){
            weight=(float) (1.0/hotWord.getTitle().length());
        }else{
            weight=(float) 1.0;
        }
        // Half the dimension on each inner side, so the two tiles of a row meet with one full
        // margin between them and none at the outer edges.
        int margin=mContext.getResources().getDimensionPixelOffset(R.dimen.hot_word_margin)/2;
        // Assumes the tile sits directly in a LinearLayout; otherwise this cast fails.
        LinearLayout.LayoutParams hotWordTextHolderParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
        hotWordTextHolderParams.weight=weight;
        if(isLeft==HOT_WORD_TEXT_LEFT){
            hotWordTextHolderParams.setMargins(0,margin,margin,margin);
        }else{
            hotWordTextHolderParams.setMargins(margin,margin,0,margin);
        }
        
        relativeLayout.setLayoutParams(hotWordTextHolderParams);
        relativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AdjustEvent adjustEvent = new AdjustEvent("YOUR_EVENT_TOKEN");
                Adjust.trackEvent(adjustEvent);
                openBrowser(hotWord.getWordUrl());
            }
        });
    }

    /**
     * 热词布局加载
     */
    @SuppressWarnings("deprecation")
    private void bindHotWord(View layout, BaseHotWord hotWord, boolean isRandomHotWord) {
        if (hotWord != null && isRandomHotWord == true) {
            mHotWordInfo = randomHotWordInfo(hotWord.getHotWordList());
        }
        LinearLayout hotWordLayout = (LinearLayout) layout.findViewById(R.id.hot_word_layout);
        // Clears the previous rows so repeated calls don't stack them.
        hotWordLayout.removeAllViews();
        if (mHotWordInfo != null) {
            LinearLayout itemHotWordText = null;
            int hotWordTextHolderBgRandomValue = 0;
            int[] randomNums = AppConfig.sRandomNums;
            // i takes the values 0, 2 and 4, giving three rows that use all six selected words.
            for (int i = 0; i + 2 <= HOT_WORD_SIZE; i += 2) {
                itemHotWordText = (LinearLayout) getItemView(R.layout.item_hot_word_text);
                //Bind Data
                hotWordTextHolderBgRandomValue = randomNums[i];
                HotWordInfo hotWordTextTem = mHotWordInfo.get(hotWordTextHolderBgRandomValue);
                RelativeLayout hotWordTextHolder = (RelativeLayout) itemHotWordText
                        .findViewById(R.id.hot_word_layout_one);
                TextView titleForText = (TextView) itemHotWordText
                        .findViewById(R.id.hot_word_title_one);
                bindHotWordText(hotWordTextHolder,titleForText,hotWordTextTem,HOT_WORD_TEXT_LEFT);
                // The tile background must be a GradientDrawable for this cast and the recolouring
                // to work.
                GradientDrawable bgShap = (GradientDrawable) hotWordTextHolder.getBackground();
                bgShap.setColor(mContext.getResources().getColor(
                        AppConfig.HOT_WORD_TEXT_BG[hotWordTextHolderBgRandomValue]));

                hotWordTextHolderBgRandomValue = randomNums[i + 1];
                hotWordTextTem = mHotWordInfo.get(hotWordTextHolderBgRandomValue);
                hotWordTextHolder = (RelativeLayout) itemHotWordText
                        .findViewById(R.id.hot_word_layout_two);
                titleForText = (TextView) itemHotWordText.findViewById(R.id.hot_word_title_two);
                bindHotWordText(hotWordTextHolder,titleForText,hotWordTextTem,
                        HOT_WORD_TEXT_RIGHT);
                bgShap = (GradientDrawable) hotWordTextHolder.getBackground();
                bgShap.setColor(mContext.getResources().getColor(
                        AppConfig.HOT_WORD_TEXT_BG[hotWordTextHolderBgRandomValue]));
                hotWordLayout.addView(itemHotWordText);
            }
        } else {
            // HOT WORD DATA IS NULL
            LinearLayout itemHotWordError = (LinearLayout) getItemView(R.layout.item_hot_word_error);
            hotWordLayout.addView(itemHotWordError);
        }
    }

    /**
     * 随机抽取HOT WORD中HOT_WORD_SIZE条数据
     */
    private SparseArray<HotWordInfo> randomHotWordInfo(SparseArray<HotWordInfo> hotWordList) {
        // Returns null when there are fewer than six words, which makes bindHotWord show the error
        // row.
        if (hotWordList == null || hotWordList.size() < HOT_WORD_SIZE) {
            return null;
        }
        SparseArray<HotWordInfo> randomHotWord = new SparseArray<HotWordInfo>();
        boolean[] flag = new boolean[hotWordList.size()];
        for (int i = 0; i < HOT_WORD_SIZE; i++) {
            Random rd = new Random();
            int r = rd.nextInt(hotWordList.size());
            // Draws again until an unused index comes up. This ends because the list has at least
            // six entries, and it keeps the six words distinct.
            while (flag[r] == true) {
                r = rd.nextInt(hotWordList.size());
            }
            flag[r] = true;
            // Reads by key, so it relies on the source keys being 0..size-1, as HotWordEntry
            // builds them; the results are re-keyed 0 to 5.
            randomHotWord.append(i, hotWordList.get(r));
        }
        return randomHotWord;
    }

    /**
     * True only when all six stored words have an image; the scan stops at the first word without
     * one.
     */
    private boolean hasImage(SparseArray<HotWordInfo> hotWordInfo) {
        boolean hasImage = false;
        for (int i = 0; i < HOT_WORD_SIZE; i++) {
            if (hotWordInfo.get(i).getHasImage() == false) {
                hasImage = false;
                return hasImage;
            } else {
                hasImage = true;
            }
        }
        return hasImage;
    }

    private void openBrowser(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    private View getItemView(int itemId) {
        // Inflates with no parent, so the row's layout params come from the later addView.
        return mInflater.inflate(itemId, null);
    }
}
