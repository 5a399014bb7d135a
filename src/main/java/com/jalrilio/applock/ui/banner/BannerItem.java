/*
 * Holds one banner; imgUrl comes from banner_link and appUrl from app_link.
 */
package com.jalrilio.applock.ui.banner;

public class BannerItem {

    public String title;
    public String packageName;
    public String appUrl;
    public String imgUrl;

}
