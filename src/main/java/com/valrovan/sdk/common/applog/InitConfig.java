/*
 * Holds the AppLog settings that LNAppLogSDK keeps after init and reads for every report;
 * ActivateRequest and EventRequest copy its url, ids and timeouts into each request. Only the
 * nested Builder can set the fields, and a field never set keeps its Java default: null for
 * strings, 0 for numbers and false for debug.
 */
package com.valrovan.sdk.common.applog;

import android.content.Context;

/**
 * Settings of LNAppLogSDK: the stats host, timeouts and the game's ids sent with every report.
 */
public class InitConfig {

    private String url;
    private int readTimeout;
    private int connectTimeout;
    private int appId;
    private int gameId;
    private String campaign;
    private int packageVersion;
    private String uuid;
    private boolean debug;

    /**
     * Private, so the Builder's own instance is the only way to get one.
     */
    private InitConfig() {
    }

    /** The context is the game's; the reports need nothing from it. */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public String getUrl() {
        return url;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getAppId() {
        return appId;
    }

    public int getGameId() {
        return gameId;
    }

    public String getCampaign() {
        return campaign;
    }

    public int getPackageVersion() {
        return packageVersion;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isDebug() {
        return debug;
    }

    public static class Builder {
        /**
         * One instance made with the Builder; every setter writes straight into it and returns the
         * Builder so calls can be chained.
         */
        private final InitConfig config = new InitConfig();

        /** Base URL of the stats host, e.g. https://host:port. */
        public Builder url(String url) {
            config.url = url;
            return this;
        }

        /** Milliseconds. */
        public Builder readTimeout(int readTimeout) {
            config.readTimeout = readTimeout;
            return this;
        }

        /** Milliseconds. */
        public Builder connectTimeout(int connectTimeout) {
            config.connectTimeout = connectTimeout;
            return this;
        }

        public Builder appId(int appId) {
            config.appId = appId;
            return this;
        }

        public Builder gameId(int gameId) {
            config.gameId = gameId;
            return this;
        }

        public Builder campaign(String campaign) {
            config.campaign = campaign;
            return this;
        }

        public Builder packageVersion(int packageVersion) {
            config.packageVersion = packageVersion;
            return this;
        }

        public Builder uuid(String uuid) {
            config.uuid = uuid;
            return this;
        }

        /** Logs every reply when true. */
        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public InitConfig build() {
            // Returns that same instance rather than a copy, so a second build gives the same
            // object and a setter called after build still changes the config already handed out.
            return config;
        }
    }
}
