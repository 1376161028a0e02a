/*
 * Builds the requests for online time, emulator check, bug report and role collection. Each
 * factory passes name/value pairs to create, which puts them into a FusionRequest's map next to
 * appid, time and access_token. The sign is computed only when the request is posted, so every
 * field added here is covered by it.
 */
package com.valrovan.sdk.oknet;

import android.content.Context;

import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.dto.FusionRequest;
import com.valrovan.sdk.util.AndroidUtil;

import org.json.JSONObject;

/**
 * Builds the requests of the fusion managers as FusionRequests: appid, time, the access_token once
 * init succeeded, and the given fields, signed with the app key.
 */
public class NetMsgHandler {

    /**
     * online_time and type are sent as decimal text; for example, onlineMin 3 becomes "3".
     */
    public static BaseRequest createUploadOnlineRequest(String roleid, String serverId, String channel, long onlineMin, int type) {
        return create(Constant.Api.ONLINE_UPLOAD, "role_id", roleid, "server_id", serverId,
                "channel", channel, "online_time", String.valueOf(onlineMin), "type", String.valueOf(type));
    }

    public static BaseRequest createCheckEmulatorRequest(Context context, String deviceInfoJson) {
        // uuid is read from AndroidUtil.getUniqueID when the request is built; deviceInfoJson
        // travels as one string field.
        return create(Constant.Api.CHECK_EMULATOR, "uuid", AndroidUtil.getUniqueID(context), "device_info", deviceInfoJson);
    }

    public static BaseRequest createReportBugRequest(Context context, String time, String networkType, String errorInfo) {
        return create(Constant.Api.REPORT_BUG, "uuid", AndroidUtil.getUniqueID(context),
                "time", time, "network_type", networkType, "error_info", errorInfo);
    }

    public static BaseRequest createCollectRoleRequest(String uid, String balance, String channel, String level, String mount,
                                                       String partyname, String roleid, String rolename, String serverId,
                                                       String sex, String sword, String type, String vip,
                                                       String adverExt, String channelExtData) {
        return create(Constant.Api.COLLECT_ROLE, "uid", uid, "balance", balance,
                "channel", channel, "level", level, "mount", mount, "partyname", partyname, "role_id", roleid,
                "role_name", rolename, "server_id", serverId, "sex", sex, "sword", sword, "type", type, "vip", vip,
                "adv_ext", adverExt, "channel_ext", channelExtData);
    }

    /** A fusion request to url with the given name/value pairs. */
    private static BaseRequest create(String api, String... pairs) {
        // The empty JSONObject adds no fields, so the map holds only the base fields before the
        // pairs go in.
        FusionRequest request = new FusionRequest(api, new JSONObject());
        for (int i = 0; i < pairs.length; i += 2) {
            // makeUpKeyValueMap returns the request's own map, so these puts land in what gets
            // signed. Pairs must alternate name and value, and a name already present would be
            // overwritten.
            request.makeUpKeyValueMap().put(pairs[i], pairs[i + 1]);
        }
        return request;
    }
}
