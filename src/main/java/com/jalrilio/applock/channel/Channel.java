/*
 * Holds four ids that ChannelManager writes straight into these protected fields; each subclass
 * decides whether its getters return them or the caller's argument.
 */
package com.jalrilio.applock.channel;

public abstract class Channel {
	protected String facebookFillId;
    protected String facebookCpmId;
    protected int pingstartAppId;
    protected int pingstartSlotId;
    
    public abstract String getFacebookFillId(String id);
    public abstract String getFacebookCpmId(String id);
    public abstract int getPingstartAppId();
    public abstract int getPingstartSlotId(int slotId);
}
