/*
 * Holds a single image URL string through a plain setter and getter.
 */
package com.jalrilio.applock.ads.lockscreen;

public class NewsFeedImage {		
	private String mUrl;
	
	public void setUrl(String url){
		mUrl = url;
	}
	
	public String getUrl(){
		return mUrl;
	}	
}
