/*
 * Picks a Channel subclass from the init_channel value stored under SP_NAME_CHANNEL, copies the
 * four stored ids into it, then forwards every id getter to that object. Preferences are read only
 * once, in the constructor, so later changes reach callers only through getInitChannel and
 * isChannel, which read them again on each call.
 */
package com.jalrilio.applock.channel;

import android.content.Context;

import com.jalrilio.applock.sharedpref.SharedPreferencesHelper;

public class ChannelManager {
	public static final String CHANNEL_SOLO = "channel_solo";
	public static final String CHANNEL_SWEETLABS = "channel_sweetlabs";
	
	private static final String SP_NAME_CHANNEL = "channel";
	private static final String INIT_CHANNEL = "init_channel";
	private static final String FACEBOOK_FILL_ID = "facebook_fill_id";
	private static final String FACEBOOK_CPM_ID = "facebook_cpm_id";
	private static final String PINGSTART_APPID = "pingstart_appid";
	private static final String PINGSTART_SLOTID = "pingstart_slotid";
	private static final String CHANNEL_NO_INIT = "channel_no_init";

	private Channel mChannel;
	
	public ChannelManager(Context context) {
		String init = SharedPreferencesHelper.getString(context, SP_NAME_CHANNEL, 
				INIT_CHANNEL, CHANNEL_NO_INIT);
		// An unset init_channel seeds the id keys with the same defaults used in the reads below;
		// init_channel itself is not written here, so this repeats on every construction until
		// other code stores it.
		if(CHANNEL_NO_INIT.equals(init)) {
			initChannel(context);
		}
		
		String channel = SharedPreferencesHelper.getString(context, SP_NAME_CHANNEL,
				INIT_CHANNEL, CHANNEL_SOLO);
		
		String facebookFillId = SharedPreferencesHelper.getString(context, SP_NAME_CHANNEL, 
				FACEBOOK_FILL_ID, "");
		String facebookCpmId = SharedPreferencesHelper.getString(context, SP_NAME_CHANNEL, 
				FACEBOOK_CPM_ID, "");
		int pingstartAppId = SharedPreferencesHelper.getInt(context, SP_NAME_CHANNEL, 
				PINGSTART_APPID, 1004);
		int pingstartSlotId = SharedPreferencesHelper.getInt(context, SP_NAME_CHANNEL, 
				PINGSTART_SLOTID, 0);
		
		// Any value other than the two known names, including the CHANNEL_SOLO default for an
		// unset key, yields a SoloChannel.
		if(CHANNEL_SOLO.equals(channel)) {
			mChannel = new SoloChannel();
		} else if(CHANNEL_SWEETLABS.equals(channel)) {
			mChannel = new SweetlabsChannel();
		} else {
			mChannel = new SoloChannel();
		}
		
		// Channel objects receive their ids only here, which works because the fields are
		// protected and both classes share this package.
		mChannel.facebookFillId = facebookFillId;
		mChannel.facebookCpmId = facebookCpmId;
		mChannel.pingstartAppId = pingstartAppId;
		mChannel.pingstartSlotId = pingstartSlotId;
	}
	
	private void initChannel(Context context) {
		String facebookFillId = "";
		String facebookCpmId = "";
		int pingstartAppId = 1004;
		int pingstartSlotId = 0;
		
		SharedPreferencesHelper.setString(context, SP_NAME_CHANNEL, 
				FACEBOOK_FILL_ID, facebookFillId);
		SharedPreferencesHelper.setString(context, SP_NAME_CHANNEL, 
				FACEBOOK_CPM_ID, facebookCpmId);
		SharedPreferencesHelper.setInt(context, SP_NAME_CHANNEL, 
				PINGSTART_APPID, pingstartAppId);
		SharedPreferencesHelper.setInt(context, SP_NAME_CHANNEL, 
				PINGSTART_SLOTID, pingstartSlotId);
	}
	
	public final String getInitChannel(Context context) {
		return SharedPreferencesHelper.getString(context, SP_NAME_CHANNEL,
				INIT_CHANNEL, CHANNEL_SOLO);
	}
	
	/**
	 * Unlike getInitChannel, the fallback here is CHANNEL_NO_INIT, so with init_channel unset this
	 * returns false even for CHANNEL_SOLO.
	 */
	public final boolean isChannel(Context context, String channel) {
		String initChannel = SharedPreferencesHelper.getString(context, SP_NAME_CHANNEL,
				INIT_CHANNEL, CHANNEL_NO_INIT);
		
		return initChannel.equals(channel);
	}
	
	public final String getFacebookFillId(String id) {
		return mChannel.getFacebookFillId(id);
	}
	
	public final String getFacebookCpmId(String id) {
		return mChannel.getFacebookCpmId(id);
	}
	
	public final int getPingstartAppId() {
		return mChannel.getPingstartAppId();
	}
	
	public final int getPingstartSlotId(int slotId) {
		return mChannel.getPingstartSlotId(slotId);
	}
}
