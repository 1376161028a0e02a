package com.valrovan.sdk.plugins.fusionadver;

import com.valrovan.sdk.common.core.base.moudle.IModule;

/**
 * The type of the advert modules. A module answers LoadRewardVideoEvent and ShowRewardVideoEvent
 * on the bus of ModuleCoreSdk.getInstance(IAdverModule.class) with OnLoadRewardVideoResultEvent
 * and OnShowRewardVideoResultEvent.
 */
public interface IAdverModule extends IModule {
}
