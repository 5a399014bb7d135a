/*
 * Holds one hot word as parsed from the server by HotWordEntry. It carries the keyword, title,
 * target URL, image URL and a flag for whether an image exists, plus display hints such as new,
 * hot, colour and type.
 */
package com.jalrilio.applock.ads.lockscreen;

public class HotWordInfo {

    private String mKeyWord;
    private String mImageUrl;
    private boolean mIsNew;
    private boolean mIsHot;
    /**
     * Taken from the reply's "color" field; 0 when the field is missing.
     */
    private int mColor;
    private String mCreated_at;
    private String mTitle;
    private String mType;
    /**
     * Opened through an ACTION_VIEW intent when the word's tile is tapped in HotWordAdapter.
     */
    private String mWordUrl;
    /**
     * Set by HotWordEntry to true only when the "img" field is non-empty.
     */
    private boolean hasImage;

    public String getCreated_at() {
        return mCreated_at;
    }

    public void setCreated_at(String created_at) {
        this.mCreated_at = created_at;
    }

    public String getKeyWord() {
        return mKeyWord;
    }

    public void setKeyWord(String keyWord) {
        this.mKeyWord = keyWord;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public boolean getIsNew() {
        return mIsNew;
    }

    public void setIsNew(boolean isNew) {
        this.mIsNew = isNew;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        this.mColor = color;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getWordUrl() {
        return mWordUrl;
    }

    public void setWordUrl(String url) {
        mWordUrl = url;
    }

    public boolean getIsHot() {
        return mIsHot;
    }

    public void setIsHot(boolean isHot) {
        this.mIsHot = isHot;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public boolean getHasImage() {
        return hasImage;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

}
