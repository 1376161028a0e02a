package com.valrovan.sdk.common.applog.network.request;

import com.valrovan.sdk.common.applog.InitConfig;
import com.valrovan.sdk.common.applog.network.http.AbstractRequest;
import com.valrovan.sdk.common.base.network.RequestMethod;

import org.json.JSONObject;

/**
 * Event report: posts one named event with its data, the reporter, and the role and user known
 * at the time of the call, to /stats/event.
 */
public class EventRequest extends AbstractRequest<JSONObject> {

    public static final String PATH = "/stats/event";

    /** role is {roleId, roleName, serverId, serverName}, user is {lnUid, fuUid}. */
    public EventRequest(InitConfig config, String reporter, String event, String data,
                        String[] role, String[] user) {
        super(config.getUrl() + PATH, RequestMethod.POST);
        ActivateRequest.addGameParams(this, config);
        ActivateRequest.put(this, "reporter", reporter);
        ActivateRequest.put(this, "event", event);
        ActivateRequest.put(this, "data", data);
        ActivateRequest.put(this, "role_id", role[0]);
        ActivateRequest.put(this, "role_name", role[1]);
        ActivateRequest.put(this, "server_id", role[2]);
        ActivateRequest.put(this, "server_name", role[3]);
        ActivateRequest.put(this, "ln_uid", user[0]);
        ActivateRequest.put(this, "fu_uid", user[1]);
    }

    @Override
    protected JSONObject parseEntity(String resultJson) throws Throwable {
        return new JSONObject(resultJson);
    }
}
