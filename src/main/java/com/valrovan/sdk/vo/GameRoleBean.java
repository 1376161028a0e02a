/*
 * Carries the game's role report as fifteen string fields, each with a plain getter and setter and
 * no checks. A value the game never set stays null, and numeric values such as level and
 * roleCreateTime travel as unparsed text. Accessor names copy the field names as written,
 * including getuId, getRoleid and the underscored getServer_id and getServer_name, so renaming a
 * field also changes the bean property names derived from its accessors.
 */
package com.valrovan.sdk.vo;

/**
 * The game's role data, as the game hands it to setRoleData. Every value is text; level and
 * roleCreateTime hold decimal numbers.
 */
public class GameRoleBean {

    private String uId; // uid of the player (fusion ln_uid)
    private String roleid;
    private String rolename;
    private String level;
    private String roleCreateTime; // role creation time, seconds
    private String server_id;
    private String server_name;
    private String balance;
    private String channel;
    private String mount;
    private String partyname;
    private String sex;
    private String sword; // combat power
    private String type; // report type; "2" is a level-up
    private String vip;

    public String getuId() {
        return uId;
    }

    /**
     * Setters store exactly what they receive, null or empty included; nothing is trimmed, parsed
     * or validated here.
     */
    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getLevel() {
        return level;
    }

    /**
     * Kept as text; a caller needing a number must parse it, and a value like "ten" would fail
     * Integer.parseInt there.
     */
    public void setLevel(String level) {
        this.level = level;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    /**
     * Expects seconds; a millisecond count passed here would be 1000 times too large.
     */
    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getMount() {
        return mount;
    }

    public void setMount(String mount) {
        this.mount = mount;
    }

    public String getPartyname() {
        return partyname;
    }

    public void setPartyname(String partyname) {
        this.partyname = partyname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSword() {
        return sword;
    }

    public void setSword(String sword) {
        this.sword = sword;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }
}
