/*
 * Ignores every argument and returns the ids ChannelManager loaded from preferences, so ids
 * supplied by callers have no effect under this channel.
 */
package com.jalrilio.applock.channel;

public class SweetlabsChannel extends Channel {
	@Override
	public String getFacebookFillId(String id) {
		return facebookFillId;
	}

	@Override
	public String getFacebookCpmId(String id) {
		return facebookCpmId;
	}

	@Override
	public int getPingstartAppId() {
		return pingstartAppId;
	}

	@Override
	public int getPingstartSlotId(int id) {
		return pingstartSlotId;
	}

}
