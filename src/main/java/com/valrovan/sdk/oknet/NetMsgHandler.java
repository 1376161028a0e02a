package com.valrovan.sdk.oknet;

import android.content.Context;

import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.util.AndroidUtil;

import java.util.TreeMap;

/**
 * Builds the requests of the fusion managers. Each carries appid and is signed with the app key;
 * those made after init also carry the access_token.
 */
public class NetMsgHandler {

    public static BaseRequest createUploadOnlineRequest(String roleid, String serverId, String channel, long onlineMin, int type) {
        return create(Constant.Api.ONLINE_UPLOAD, "access_token", token(), "role_id", roleid, "server_id", serverId,
                "channel", channel, "online_time", String.valueOf(onlineMin), "type", String.valueOf(type));
    }

    public static BaseRequest createCheckEmulatorRequest(Context context, String deviceInfoJson) {
        return create(Constant.Api.CHECK_EMULATOR, "uuid", AndroidUtil.getUniqueID(context), "device_info", deviceInfoJson);
    }

    public static BaseRequest createReportBugRequest(Context context, String time, String networkType, String errorInfo) {
        return create(Constant.Api.REPORT_BUG, "access_token", token(), "uuid", AndroidUtil.getUniqueID(context),
                "time", time, "network_type", networkType, "error_info", errorInfo);
    }

    public static BaseRequest createCollectRoleRequest(String uid, String balance, String channel, String level, String mount,
                                                       String partyname, String roleid, String rolename, String serverId,
                                                       String sex, String sword, String type, String vip,
                                                       String adverExt, String channelExtData) {
        return create(Constant.Api.COLLECT_ROLE, "access_token", token(), "uid", uid, "balance", balance,
                "channel", channel, "level", level, "mount", mount, "partyname", partyname, "role_id", roleid,
                "role_name", rolename, "server_id", serverId, "sex", sex, "sword", sword, "type", type, "vip", vip,
                "adv_ext", adverExt, "channel_ext", channelExtData);
    }

    private static String token() {
        return FusionSdkContext.initResult.getAccessToken();
    }

    /** A request to url with appid and the given name/value pairs. */
    private static BaseRequest create(String url, String... pairs) {
        final TreeMap<String, String> map = new TreeMap<>();
        map.put("appid", FusionSdkContext.fusionAppId);
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        BaseRequest request = new BaseRequest() {
            @Override
            public TreeMap<String, String> makeUpKeyValueMap() {
                return new TreeMap<>(map);
            }
        };
        request.setApiUrl(url);
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        return request;
    }
}
