/*
 * Keeps one shared set of channel ids that setParam fills in a single call and that other code
 * reads straight from the public fields.
 */
package com.raldador.common.manager;

/**
 * Holds the channel's ad and analytics ids read from the manifest.
 */
public class ChannelManager {
    private static ChannelManager mInstance;

    public String appId;
    public String appKey;
    public String unitId;
    public String interstitialId;
    public String bannerId;
    public String jlAppId;
    public String jlChannel;
    public String hawkeyeId;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so values
     * stored by setParam are seen by every later caller.
     */
    public static ChannelManager getInstance() {
        if (mInstance == null) {
            mInstance = new ChannelManager();
        }
        return mInstance;
    }

    /**
     * Overwrites all eight fields together, so a null argument clears that field.
     */
    public void setParam(String appId, String appKey, String unitId, String interstitialId, String bannerId,
                         String jlAppId, String jlChannel, String hawkeyeId) {
        this.appId = appId;
        this.appKey = appKey;
        this.unitId = unitId;
        this.interstitialId = interstitialId;
        this.bannerId = bannerId;
        this.jlAppId = jlAppId;
        this.jlChannel = jlChannel;
        this.hawkeyeId = hawkeyeId;
    }
}
