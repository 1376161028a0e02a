package com.valrovan.sdk.common;

import com.valrovan.sdk.dto.InitResponse;

/**
 * Settings of the running fusion SDK, filled by the entry from channel.properties and the init reply.
 */
public class FusionSdkContext {

    /** Key of the host list in HostList, e.g. "cn" or "cn-debug". */
    public static String host;
    public static String fusionAppId;
    public static String fusionAppKey;
    public static String fusionVer;
    /** Set once the init request succeeds. */
    public static InitResult initResult;

    public static boolean isInitSucc() {
        return initResult != null;
    }

    /**
     * What the SDK keeps from the init reply.
     */
    public static class InitResult {
        private final String accessToken;
        private final boolean allLog;
        private final int roleLevelReportInterval;

        public InitResult(InitResponse.Data data) {
            accessToken = data.getAccess_token();
            allLog = "1".equals(data.getIs_log());
            roleLevelReportInterval = data.getRole_level_interval();
        }

        public String getAccessToken() {
            return accessToken;
        }

        /** is_log "1": error logs are stored and uploaded. */
        public boolean isAllLog() {
            return allLog;
        }

        /** Seconds a level-up role report waits for a later one. */
        public int getRoleLevelReportInterval() {
            return roleLevelReportInterval;
        }
    }
}
