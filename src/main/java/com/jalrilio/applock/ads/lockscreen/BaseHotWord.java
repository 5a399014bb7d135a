/*
 * Holds one hot-word card, a title plus its list of hot words, which HotWordEntry fills from the
 * server and HotWordAdapter reads to choose what to show.
 */
package com.jalrilio.applock.ads.lockscreen;

import android.util.SparseArray;

public class BaseHotWord {

    /**
     * Keyed 0..n-1 in response order when built by HotWordEntry.
     */
    private SparseArray<HotWordInfo> mHotWordList;
    private String mCardTitle;

    public SparseArray<HotWordInfo> getHotWordList() {
        return mHotWordList;
    }

    public void setHotWordList(SparseArray<HotWordInfo> bg) {
        this.mHotWordList = bg;
    }

    public String getCardTitle() {
        return mCardTitle;
    }

    public void setCardTitle(String cardTitle) {
        this.mCardTitle = cardTitle;
    }

}
