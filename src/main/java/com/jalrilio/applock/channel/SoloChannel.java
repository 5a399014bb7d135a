/*
 * Passes the caller's ids back unchanged for the fill, cpm and slot getters; only the app id comes
 * from the stored field.
 */
package com.jalrilio.applock.channel;

public class SoloChannel extends Channel {
	@Override
	public String getFacebookFillId(String id) {
		return id;
	}

	@Override
	public String getFacebookCpmId(String id) {
		return id;
	}

	@Override
	public int getPingstartAppId() {
		return pingstartAppId;
	}

	@Override
	public int getPingstartSlotId(int id) {
		return id;
	}
}
