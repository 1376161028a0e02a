package com.valrovan.sdk.plugins.fusionadver.event;

/** Asks the advert module to load a reward video of an ad unit. */
public class LoadRewardVideoEvent {

    private final String adAppId;
    private final String adUnitId;
    private final String adUnitName;
    private final String isDebug;
    /** The game's raw params, next to the resolved values. */
    private final String params;

    public LoadRewardVideoEvent(String adAppId, String adUnitId, String adUnitName, String isDebug, String params) {
        this.adAppId = adAppId;
        this.adUnitId = adUnitId;
        this.adUnitName = adUnitName;
        this.isDebug = isDebug;
        this.params = params;
    }

    public String getAdAppId() {
        return adAppId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdUnitName() {
        return adUnitName;
    }
}
