/*
 * Holds a request to show a reward video as eight final strings fixed in the constructor. Getters
 * expose the ad unit id, ad slot, role id and server id for the module answering the event.
 */
package com.valrovan.sdk.plugins.fusionadver.event;

/** Asks the advert module to show a loaded reward video to a role. */
public class ShowRewardVideoEvent {

    private final String adUnitId;
    private final String adUnitName;
    private final String adSlot;
    private final String roleId;
    private final String roleName;
    private final String serverId;
    private final String serverName;
    /** The game's raw params, next to the resolved values. */
    private final String params;

    /**
     * Every parameter is a String, so swapping two neighbours such as roleId and roleName, or
     * serverId and serverName, still compiles and silently sends the wrong values.
     */
    public ShowRewardVideoEvent(String adUnitId, String adUnitName, String adSlot, String roleId,
                                String roleName, String serverId, String serverName, String params) {
        this.adUnitId = adUnitId;
        this.adUnitName = adUnitName;
        this.adSlot = adSlot;
        this.roleId = roleId;
        this.roleName = roleName;
        this.serverId = serverId;
        this.serverName = serverName;
        this.params = params;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdSlot() {
        return adSlot;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }
}
