/*
 * Reports an SDK event to the server's event endpoint, attaching app settings from
 * FusionSdkContext and several device identifiers. reportEventLog creates an OkHttpAsyncTask whose
 * listener only logs, then asks OaidGetterHelper for the OAID. The OAID callback builds an
 * EventRequest through reportEventRequest and executes the task at most once. EventRequest is a
 * plain holder whose makeUpKeyValueMap turns its fields into the key/value map that BaseRequest
 * subclasses supply. getInstance hands out one shared instance that keeps no state of its own, so
 * each report is independent of the others.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oaid.OaidGetterHelper;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.AndroidUtil;

import java.util.TreeMap;

public class ReportEventManager {
    private static final String TAG = "ReportEventManager";
    private static final String REPORT_URL = "/api/stat/event";
    private static ReportEventManager sInstance;

    /**
     * Lazy singleton creation; synchronized so two threads calling it first at the same moment
     * cannot both see null and create two instances.
     */
    public static synchronized ReportEventManager getInstance(){
        if (sInstance == null){
            sInstance = new ReportEventManager();
        }
        return sInstance;
    }

    /**
     * Passed to the task as the expected result class. Data declares no fields and onComplete only
     * logs, so nothing from the reply is read.
     */
    private class EventResponse extends BaseResponse{

        public Data data;

        public class Data{

        }

    }
    /**
     * Each field name equals its wire key in makeUpKeyValueMap, and every value is held as a
     * String, so numeric inputs are converted before they are set.
     */
    private static class EventRequest extends BaseRequest{
        private String appid;//应用标识
        private String adv_ext;//广告平台透传参数
        private String campaign_id;//计划id
        private String time;//请求服务时间
        private String uuid;//设备唯一码
        private String imei;
        private String oaid;
        private String idfa;//设备标识码
        private String caid;
        private String event_type;//事件类型
        private String money;//充值金额
        private String order_id;//订单编号
        private String virtually_order_id;//虚拟币充值订单号
        private String virtually_money;//虚拟币充值金额
        private String is_judge_upload_by_zhi_tou;//指投上传事件

        public String getIs_judge_upload_by_zhi_tou() {
            return is_judge_upload_by_zhi_tou;
        }

        public void setIs_judge_upload_by_zhi_tou(String is_judge_upload_by_zhi_tou) {
            this.is_judge_upload_by_zhi_tou = is_judge_upload_by_zhi_tou;
        }

        public String getVirtually_order_id() {
            return virtually_order_id;
        }

        public void setVirtually_order_id(String virtually_order_id) {
            this.virtually_order_id = virtually_order_id;
        }

        public String getVirtually_money() {
            return virtually_money;
        }

        public void setVirtually_money(String virtually_money) {
            this.virtually_money = virtually_money;
        }

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getAdv_ext() {
            return adv_ext;
        }

        public void setAdv_ext(String adv_ext) {
            this.adv_ext = adv_ext;
        }

        public String getCampaign_id() {
            return campaign_id;
        }

        public void setCampaign_id(String campaign_id) {
            this.campaign_id = campaign_id;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getImei() {
            return imei;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public String getOaid() {
            return oaid;
        }

        public void setOaid(String oaid) {
            this.oaid = oaid;
        }

        public String getIdfa() {
            return idfa;
        }

        public void setIdfa(String idfa) {
            this.idfa = idfa;
        }

        public String getCaid() {
            return caid;
        }

        public void setCaid(String caid) {
            this.caid = caid;
        }

        public String getEvent_type() {
            return event_type;
        }

        public void setEvent_type(String event_type) {
            this.event_type = event_type;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getOrderId() {
            return order_id;
        }

        public void setOrderId(String order_id) {
            this.order_id = order_id;
        }

        @Override
        public TreeMap<String, String> makeUpKeyValueMap() {
            TreeMap<String,String> valueMap = new TreeMap<String,String>();
            valueMap.put("appid",appid);
            valueMap.put("adv_ext",adv_ext);
            valueMap.put("campaign_id",campaign_id);
            valueMap.put("time",time);
            valueMap.put("uuid",uuid);
            valueMap.put("imei",imei);
            valueMap.put("oaid",oaid);
            valueMap.put("idfa",idfa);
            valueMap.put("caid",caid);
            valueMap.put("event_type",event_type);
            valueMap.put("money",money);
            valueMap.put("order_id",order_id);
            valueMap.put("virtually_order_id",virtually_order_id);
            valueMap.put("virtually_money",virtually_money);
            valueMap.put("is_judge_upload_by_zhi_tou",is_judge_upload_by_zhi_tou);
            return valueMap;
        }
    }

    /**
     * Builds the request for one event. Ints become decimal strings, so eventType 3 is sent as "3"
     * and money 600 as "600". caid and idfa are always sent empty, and campaign_id carries
     * FusionSdkContext.fusionVer. The app secret is set on the request but is not one of the map
     * entries.
     */
    private BaseRequest reportEventRequest(Context context,String orderId,int money,String vOrderId,int vMoney,String isZhitou,int eventType,String oaid,String advExt){
        EventRequest request = new EventRequest();
        request.setAppid(FusionSdkContext.fusionAppId);
        request.setApiUrl(REPORT_URL);
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setAdv_ext(advExt);
        request.setCampaign_id(FusionSdkContext.fusionVer);
        request.setCaid("");
        request.setIdfa("");
        request.setOaid(oaid);
        request.setOrderId(orderId);
        // Seconds since the epoch: integer division turns 1700000000123 ms into "1700000000".
        request.setTime(String.valueOf(System.currentTimeMillis()/1000));
        request.setEvent_type(""+eventType);
        request.setMoney(""+money);
        request.setVirtually_money(""+vMoney);
        request.setVirtually_order_id(vOrderId);
        request.setIs_judge_upload_by_zhi_tou(isZhitou);
        request.setUuid(AndroidUtil.getUniqueID(context));
        request.setImei(AndroidUtil.getIMEI(context));

        return request;
    }

    /**
     * Returns before any network work starts, and the caller receives no result. Success is only
     * logged and failure only prints a stack trace.
     */
    public void reportEventLog(final Context context, final String orderId, final int money, final String vOrderId, final int vMoney, final String isZhitou, final int eventType, final String advExt)
    {
        Log.d(TAG,"reportEventLog:"+eventType);
        final OkHttpAsyncTask task = new OkHttpAsyncTask<>(new IResponse<EventResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(EventResponse t) {
                Log.d(TAG,"report success.");
            }

            @Override
            public void onError(ValroVanFusionException error) {
                error.printStackTrace();
            }
        }, EventResponse.class,context);
        // Configured before the OAID lookup because, when the OAID is already cached, getOaid
        // calls back synchronously and the task executes before getOaid returns.
        task.setCancelAble(false);
        // The request is built once the OAID is known
        OaidGetterHelper.getOaid(context, new OaidGetterHelper.OaidGetterListener() {
            @Override
            public void callback(String oaid) {

                // An AsyncTask instance executes only once. This guard keeps a repeated callback
                // from executing the same task again once it has started.
                if (task.getStatus() == AsyncTask.Status.PENDING){
                    // The request is built here rather than earlier so it carries the OAID just
                    // delivered, and its time field records the delivery moment, not the
                    // reportEventLog call.
                    task.execute(reportEventRequest(context,orderId,money,vOrderId,vMoney,isZhitou,eventType,oaid,advExt));
                }
            }
        });

    }
}
