// Stand-in for an ad service module (the reward video SDK behind IAdverModule): it answers the
// load and show events on the advert bus from their input; no ads are fetched or shown.
package com.valrovan.stub.advert;

import android.text.TextUtils;

import com.valrovan.sdk.common.core.base.eventbus.Subscribe;
import com.valrovan.sdk.common.core.base.moudle.ModuleCoreSdk;
import com.valrovan.sdk.plugins.fusionadver.IAdverModule;
import com.valrovan.sdk.plugins.fusionadver.event.LoadRewardVideoEvent;
import com.valrovan.sdk.plugins.fusionadver.event.OnLoadRewardVideoResultEvent;
import com.valrovan.sdk.plugins.fusionadver.event.OnShowRewardVideoResultEvent;
import com.valrovan.sdk.plugins.fusionadver.event.ShowRewardVideoEvent;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Found through META-INF/services; a loaded unit can be shown once. */
public class RewardVideoAdverModule implements IAdverModule {

    public static final int ERROR_PARAMS = -1;
    public static final int ERROR_NOT_LOADED = -2;

    private final Set<String> loadedUnits = ConcurrentHashMap.newKeySet();

    @Override
    public String getModuleName() {
        return "stub_reward_video";
    }

    @Override
    public void init() {
        ModuleCoreSdk.getInstance(IAdverModule.class).subscribe(this);
    }

    @Subscribe
    public void onLoad(LoadRewardVideoEvent event) {
        OnLoadRewardVideoResultEvent result;
        if (TextUtils.isEmpty(event.getAdAppId()) || TextUtils.isEmpty(event.getAdUnitId())) {
            result = new OnLoadRewardVideoResultEvent(ERROR_PARAMS, "ad_appid_id and ad_unit_id are required");
        } else {
            loadedUnits.add(event.getAdUnitId());
            result = new OnLoadRewardVideoResultEvent(0, "loaded " + event.getAdUnitName()
                    + " (" + event.getAdUnitId() + ") of app " + event.getAdAppId());
        }
        ModuleCoreSdk.getInstance(IAdverModule.class).publishEvent(result);
    }

    @Subscribe
    public void onShow(ShowRewardVideoEvent event) {
        OnShowRewardVideoResultEvent result;
        if (!loadedUnits.remove(event.getAdUnitId())) {
            result = new OnShowRewardVideoResultEvent(ERROR_NOT_LOADED, "not loaded: " + event.getAdUnitId(), false);
        } else {
            result = new OnShowRewardVideoResultEvent(0, "watched " + event.getAdUnitId() + " at " + event.getAdSlot()
                    + " by role " + event.getRoleId() + " on server " + event.getServerId(), true);
        }
        ModuleCoreSdk.getInstance(IAdverModule.class).publishEvent(result);
    }
}
