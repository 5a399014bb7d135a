/*
 * Holds one news item's fields for display. The getters turn a null title, source, description or
 * favicon into an empty string. getCreateTime turns the stored creation timestamp into a short
 * relative age in days and hours, using string resources for the units.
 */
package com.jalrilio.applock.ads.lockscreen;

import android.content.Context;

import com.jalrilio.applock.R;

import java.util.List;

public class BaseNewsFeed {

    private String mTitle;
    private String mUrl;
    private int mContentId;
    private int mViewed;
    private String mPubtime;
    private String mCreated_at;
    private String mSource;
    private String mDesc;
    private List<NewsFeedImage> mImg;
    //新闻布局
    private int mLayout;
    private static final String STR_BLANK = "";
    private String mFavicon;

    public int getLayout() {
        return mLayout;
    }

    public void setLayout(int layout) {
        this.mLayout = layout;
    }

    public List<NewsFeedImage> getImg() {
        return mImg;
    }

    public void setImg(List<NewsFeedImage> img) {
        this.mImg = img;
    }

    public String getTitle() {
        return mTitle == null ? STR_BLANK : mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public int getContentId() {
        return mContentId;
    }

    public void setContentId(int contentId) {
        this.mContentId = contentId;
    }

    public int getViewed() {
        return mViewed;
    }

    public void setViewed(int viewed) {
        this.mViewed = viewed;
    }

    public String getPubtime() {
        return mPubtime;
    }

    public void setPubtime(String pubtime) {
        this.mPubtime = pubtime;
    }

    public String getCreated_at() {
        return mCreated_at;
    }

    public void setCreated_at(String created_at) {
        this.mCreated_at = created_at;
    }

    public String getSource() {
        return mSource == null ? STR_BLANK : mSource;
    }

    public void setSource(String source) {
        this.mSource = source;
    }

    public String getDesc() {
        return mDesc == null ? STR_BLANK : mDesc;
    }

    public void setDesc(String desc) {
        this.mDesc = desc;
    }

    public String getFavicon() {
        return mFavicon == null ? STR_BLANK : mFavicon;
    }

    public void setFavicon(String favicon) {
        this.mFavicon = favicon;
    }

    /**
     * mCreated_at is read as a millisecond count and compared with the current time; it is parsed
     * as a double, so "1.5E12" also works. Example: a difference of 90,000,000 ms is 1,500
     * minutes, or 25 hours, so 1 day and 1 remaining hour give "1" + day + " " + "1" + hour.
     * Anything under an hour yields only the "just" string. A null or unparsable value makes the
     * parse throw, and the method then returns an empty string.
     */
    public String getCreateTime(Context mContext) {
        String createAt = STR_BLANK;
        try {
            long totalMilliSecond = System.currentTimeMillis() - (long) Double
                    .parseDouble(mCreated_at);
            // Uses the absolute difference, so a timestamp in the future gives the same age as one
            // equally far in the past.
            if (totalMilliSecond <= 0) {
                totalMilliSecond = totalMilliSecond * (-1);
            }
            long totalMinute = totalMilliSecond / (1000 * 60);
            long totalHour = totalMinute / 60;
            long totalDay = totalHour / 24;
            // Minutes below an hour are dropped; only whole days and leftover hours are shown.
            long remainHour = totalHour % 24;

            StringBuffer mTimeStr = new StringBuffer();
            if (totalDay > 0) {
                mTimeStr.append(totalDay);
                mTimeStr.append(mContext.getResources().getString(R.string.day));
                mTimeStr.append(" ");
            }
            if (remainHour > 0) {
                mTimeStr.append(remainHour);
                mTimeStr.append(mContext.getResources().getString(R.string.hour));
            }
            if (totalDay <= 0 && remainHour <= 0) {
                mTimeStr.append(mContext.getResources().getString(R.string.just));
            }
            createAt = mTimeStr.toString();
        } catch (Exception e) {
            //do nothing
        }
        return createAt;
    }

}
